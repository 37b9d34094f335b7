// Stand-in for CameraX's internal SynchronizedCaptureSessionBaseImpl and its CaptureSessionRepository: only what MultiHandler's open-failure callback reads and calls; no behaviour.
package camerax

interface CaptureSessionHandle {
    val registry: Registry

    fun finishClose()

    interface Registry {
        val lock: Any
        val closingSessions: Any

        fun snapshot(): Any
    }
}
