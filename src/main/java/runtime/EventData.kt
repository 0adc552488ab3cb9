/*
 * One event to send: its name and payload, as the caller made them.
 */
package runtime

class EventData(val name: String, val payload: String)
