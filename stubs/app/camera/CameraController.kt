// Stand-in for the camera_android object that reports a failed setExposureOffset: only what TaggedDispatcher.onFailure (tag 8) calls; no behaviour.
package app.camera

class CameraController {
    fun reportError(error: CameraException) {
    }
}
