// Stand-ins for ExoPlayer's MediaCodecAudioRenderer event dispatcher and its audio-sink-error runnable, as DelegateDispatcher.onAudioSinkError uses them; no behaviour.
package t2

import android.os.Handler

class P_2 {
    val X0 = EventDispatcher()

    class EventDispatcher {
        var a: Handler? = null
    }
}

class q_2(dispatcher: P_2.EventDispatcher, error: Exception, tag: Int) : Runnable {
    override fun run() {}
}
