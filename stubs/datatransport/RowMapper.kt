// Stand-in for the cursor lambda of datatransport's SQLiteEventStore.loadClientMetrics (kind 3), as TaggedDispatcher.execute builds it; no behaviour.
package datatransport

class RowMapper(store: EventStore, droppedBySource: HashMap<Any?, Any?>, counter: Counter, kind: Int)
