// Stand-in for camera_android's camera holder and its Dart messenger (sendCameraErrorEvent): only what TaggedDispatcher.onFailure reads; no behaviour.
package cameraandroid

class CameraHolder {
    lateinit var camera: Camera

    class Camera {
        lateinit var events: Events
    }

    class Events {
        fun sendError(message: String?) {
        }
    }
}
