/*
 * The merchant calls a saved-instruments failure is reported against.
 */
package entrypoint

enum class ApiEntryPoint { SDK_GET_SAVED_INSTRUMENTS, LINK_SAVED_INSTRUMENTS_STARTED }
