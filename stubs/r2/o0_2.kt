// Stand-in for ExoPlayer's internal playback info (timeline, period id, positions) that TaskRunner kind 28 reads; no behaviour.
package r2

class o0_2(val a: M0_2, val b: Id, val d: Long, val r: Long) {
    class Id(val a: Any) {
        fun a(): Boolean = false
    }
}
