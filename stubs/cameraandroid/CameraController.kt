// Stand-in for the camera_android object that reports a failed setExposureOffset: only what TaggedDispatcher.onFailure (tag 8) calls; no behaviour.
package cameraandroid

class CameraController {
    fun reportError(error: CameraException) {
    }
}
