package recording

import app.export.ChatRecorderHolder
import app.export.VideoDecodeLauncher
import app.export.MuxerReadyChannelNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The sound's format is known: the audio track joins the chat video's MP4, the muxer starts, the
 * audio processor hears it may write, and the picture starts copying. A video without sound has no
 * format, and its MP4 gets the picture's track alone.
 */
class AudioFormatTask(private val recorder: ChatRecorderHolder, completion: Any?) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val muxer = recorder.muxer!!
        recorder.audioFormat?.let { recorder.audioTrackIndex = muxer.addTrack(it) }
        muxer.start()
        scope.launch(Dispatchers.Main, block = MuxerReadyChannelNotifier(recorder, null) as suspend CoroutineScope.() -> Unit)
        scope.launch(Dispatchers.Main, block = VideoDecodeLauncher(recorder, null) as suspend CoroutineScope.() -> Unit)
    }
}
