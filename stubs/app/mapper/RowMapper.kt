// Stand-in for the cursor lambda of datatransport's SQLiteEventStore.loadClientMetrics (kind 3), as TaggedDispatcher.execute builds it; no behaviour.
package app.mapper

import app.eventstore.EventStore
import app.surface.Counter

class RowMapper(store: EventStore, droppedBySource: HashMap<Any?, Any?>, counter: Counter, kind: Int)
