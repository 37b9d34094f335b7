// Stand-ins for ExoPlayer's MediaCodecAudioRenderer event dispatcher and its audio-sink-error runnable, as DelegateDispatcher.onAudioSinkError uses them; no behaviour.
package exoplayer

import android.os.Handler

class MediaCodecAudioRenderer {
    val eventDispatcher = EventDispatcher()

    class EventDispatcher {
        var handler: Handler? = null
    }
}

class AudioSinkErrorTask(dispatcher: MediaCodecAudioRenderer.EventDispatcher, error: Exception, tag: Int) : Runnable {
    override fun run() {}
}
