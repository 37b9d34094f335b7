package host

import android.media.MediaCodec
import android.media.MediaMuxer
import app.adapter.CallbackAdapter
import app.export.CompletionChannelNotifier
import app.export.CompletionNotifier
import app.export.OutputFormatChannelNotifier
import app.export.OutputFormatNotifier
import app.timeline.AudioSegment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The audio side of an export: the segments to mix and encode to AAC and, once the muxer runs, the
 * muxer and the audio track to write into. The code names it the export session, the audio mixer
 * and the audio processor. Its adapter hears its events: the editor export's merge callback
 * (com.talralin's CallbackAdapter) or the chat video's (app.adapter's CallbackAdapter).
 */
class NotifierHost(val segments: List<AudioSegment>, @JvmField var adapter: Any?) {
    var muxer: MediaMuxer? = null
    var trackIndex = -1

    @Volatile
    var muxerReady = false

    /** The merge step's and the editor mix's names for muxerReady. */
    var ready: Boolean
        get() = muxerReady
        set(value) { muxerReady = value }
    val muxerStarted: Boolean get() = muxerReady

    /** The one segment of a chat video's sound. */
    val segment: AudioSegment get() = segments[0]

    /** Set when the encoded audio has all been written; the adapter then hears the audio is done. */
    var done = false
        set(value) {
            field = value
            if (value) notify(if (adapter is CallbackAdapter) CompletionChannelNotifier(this, null) else CompletionNotifier(this, null))
        }

    /** The encoder knows its format: the adapter adds the audio track and starts the muxer. */
    fun onOutputFormatChanged(codec: MediaCodec) {
        notify(if (adapter is CallbackAdapter) OutputFormatChannelNotifier(this, codec, null) else OutputFormatNotifier(this, codec, null))
    }

    private fun notify(block: Any) {
        @Suppress("UNCHECKED_CAST")
        GlobalScope.launch(Dispatchers.Main, block = block as suspend CoroutineScope.() -> Unit)
    }
}
