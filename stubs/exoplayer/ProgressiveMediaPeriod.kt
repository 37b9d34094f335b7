// Stand-in for ExoPlayer's ProgressiveMediaPeriod internals: only the fields and calls TaskRunner kind 5 uses; no behaviour.
package exoplayer

import com.google.android.exoplayer2.extractor.SeekMap

class ProgressiveMediaPeriod {
    var icyHeaders: Any? = null
    var seekMap: SeekMap? = null
    var durationUs = 0L
    var isLive = false
    var isLengthKnown = false
    var dataType = 0
    var prepared = false
    val listener = Listener()

    fun maybeFinishPrepare() {}

    class Listener {
        fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean) {}
    }
}
