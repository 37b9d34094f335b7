// Stand-in for camera_android's error callback, as the merged interface app.dispatch.TaggedDispatcher names: only the member it overrides.
package cameraandroid

interface CameraEventListener {
    fun onFailure(message: String?)
}
