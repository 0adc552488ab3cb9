package runtime

/** Where an event goes: the name of the backend that takes it. */
data class TransportContext(val backendName: String)
