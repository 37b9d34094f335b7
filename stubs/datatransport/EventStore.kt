// Stand-in for datatransport's SQLiteEventStore with its clock and config, and the transaction lambda of cleanUp: only what TaggedDispatcher.execute reads; no behaviour.
package datatransport

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class EventStore {
    lateinit var clock: Clock
    lateinit var config: Config

    fun getDatabase(): SQLiteDatabase = throw UnsupportedOperationException()

    fun inTransaction(function: Any): Any? = null

    interface Clock {
        fun getTime(): Long
    }

    class Config {
        var cleanupAgeMs: Long = 0
    }

    companion object {
        fun readCursor(cursor: Cursor, mapper: RowMapper): Any? = null
    }
}

class LogEventCounter(store: EventStore, cutoffMs: Long)
