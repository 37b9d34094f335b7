// Stand-in for ExoPlayer's ProgressiveMediaPeriod internals: only the fields and calls TaskRunner kind 5 uses; no behaviour.
package U2

import com.google.android.exoplayer2.extractor.SeekMap

class P_2 {
    var I: Any? = null
    var P: SeekMap? = null
    var Q = 0L
    var R = false
    var W = false
    var S = 0
    var M = false
    val x = Listener()

    fun k() {}

    class Listener {
        fun u(durationUs: Long, isSeekable: Boolean, isLive: Boolean) {}
    }
}
