// Stand-in for datatransport's SynchronizationGuard.CriticalSection as TaggedDispatcher.execute names it: only the member it overrides.
package datatransport

interface CriticalSection {
    fun execute(): Any?
}
