// Stand-in for the datatransport holders (metrics store; WorkInitializer with its store and WorkScheduler) that TaggedDispatcher.execute reads; no behaviour.
package app.scheduling

import app.eventstore.EventStore
import app.transport.TransportEvent

class DatabaseHolder {
    lateinit var store: EventStore
}

class TransportHolder {
    var store: Any? = null
    lateinit var scheduler: Scheduler

    interface Scheduler {
        fun schedule(event: TransportEvent, attempt: Int, force: Boolean)
    }
}
