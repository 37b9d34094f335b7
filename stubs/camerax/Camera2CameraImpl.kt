// Stand-in for CameraX's internal Camera2CameraImpl: only what MultiHandler's session-open failure callback (kind 8) reads and calls; no behaviour.
package camerax

interface Camera2CameraImpl {
    val useCaseTracker: UseCaseTracker
    val cameraInfo: CameraInfo
    val state: Int

    fun debugLog(message: String, throwable: Throwable?)
    fun setState(state: Int, error: Any?, notify: Boolean)

    interface UseCaseTracker {
        fun activeSessionConfigs(): Any
    }

    interface CameraInfo {
        val cameraId: String
    }
}
