// Stand-in for datatransport's TransportContext and its builder: only what TaggedDispatcher.execute calls; no behaviour.
package datatransport

class TransportContext {
    class Builder {
        var priority: Any? = null
        var extras: ByteArray? = null

        fun setName(name: String?) {
        }

        fun build(): TransportContext = TransportContext()
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
