package app.video.plugin

import android.media.MediaCodec
import android.media.MediaExtractor
import android.util.Log
import android.view.Surface
import app.timeline.Video

/** One decoder's clip, codec and clock; its monitor is what the decoder thread waits on. */
class PlaybackState {
    var phase = PlaybackPhase.WAITING
    var video = Video()
    var trackIndex = 0
    @JvmField
    var queueSize = 0
    var surface: Surface? = null
    var extractor: MediaExtractor? = null
    var codec: MediaCodec? = null
    var basePresentationUs = 0L
    var startTimeUs = 0L
    var presentationUs = 0L

    /** A codec that failed takes no stop(), only its release. */
    fun stop() {
        try {
            codec?.stop()
        } catch (e: IllegalStateException) {
            Log.e("PlaybackState", "codec stop: $e")
        }
        codec?.release()
        extractor?.release()
        surface?.release()
        codec = null
        extractor = null
    }
}
