/*
 * Where an event goes: the name of the backend that takes it.
 */
package runtime

data class TransportContext(val backendName: String)
