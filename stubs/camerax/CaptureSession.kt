// Stand-in for CameraX camera2's CaptureSession (lock, opener, state as an unboxed enum, and release for its finishClose) and SynchronizedCaptureSession.Opener: only what talralin CallbackAdapter.onFailure(Throwable) uses; no behaviour.
package camerax

class CaptureSession {
    val lock = Any()
    lateinit var openerHolder: OpenerHolder
    var state = 0

    fun release() {
    }

    class OpenerHolder {
        var opener: Any? = null
    }
}

interface SessionOpener {
    fun stop()
}

object SessionStates {
    fun ordinalOf(state: Int): Int = state

    fun nameOf(state: Int): String = state.toString()
}
