// Stand-in for datatransport's PriorityMapping: only what TaggedDispatcher.execute calls; no behaviour.
package datatransport

object PriorityMapper {
    fun valueOf(value: Int): Any? = null
}
