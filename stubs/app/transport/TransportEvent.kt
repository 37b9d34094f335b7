// Stand-in for datatransport's TransportContext and its builder: only what TaggedDispatcher.execute calls; no behaviour.
package app.transport

class TransportEvent {
    class Builder {
        var priority: Any? = null
        var extras: ByteArray? = null

        fun setName(name: String?) {
        }

        fun build(): TransportEvent = TransportEvent()
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
