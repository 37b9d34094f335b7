// Stand-in for a library serial executor whose next task TaskRunner kind 15 schedules; no behaviour.
package unidentified

class SerialExecutor {
    fun scheduleNext() {}
}
