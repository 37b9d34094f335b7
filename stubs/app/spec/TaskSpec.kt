// Stand-in for datatransport's SynchronizationGuard.CriticalSection as TaggedDispatcher.execute names it: only the member it overrides.
package app.spec

interface TaskSpec {
    fun execute(): Any?
}
