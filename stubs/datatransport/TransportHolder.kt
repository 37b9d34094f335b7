// Stand-in for the datatransport holders (metrics store; WorkInitializer with its store and WorkScheduler) that TaggedDispatcher.execute reads; no behaviour.
package datatransport

class DatabaseHolder {
    lateinit var store: EventStore
}

class TransportHolder {
    var store: Any? = null
    lateinit var scheduler: Scheduler

    interface Scheduler {
        fun schedule(event: TransportContext, attempt: Int, force: Boolean)
    }
}
