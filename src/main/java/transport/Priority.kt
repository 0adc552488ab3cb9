/*
 * How urgently an event should be sent.
 */
package transport

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
