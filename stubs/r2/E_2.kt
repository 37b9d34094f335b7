// Stand-in for ExoPlayer's internal player state that TaskRunner kind 28 updates; no behaviour.
package r2

import com.google.android.exoplayer2.Timeline

class E_2(var x0: o0_2) {
    var X = 0
    var Y = 0
    var Z = false
    var a0 = false
    var y0 = 0
    var z0 = 0L
    val F = ArrayList<Any?>()
    val E = Timeline.Period()

    fun D0(info: o0_2, reason: Int, flag: Boolean, discontinuity: Boolean, discontinuityReason: Int, positionMs: Long, index: Int, repeat: Boolean) {}
}
