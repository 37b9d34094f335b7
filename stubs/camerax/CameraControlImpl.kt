// Stand-in for CameraX's internal Camera2CameraControlImpl and its capture-result listener lambda: only what CallbackAdapter type 22 adds to; no behaviour.
package camerax

class CameraControlImpl {
    val sessionCallback = SessionCallback()

    class SessionCallback {
        val listeners: Any = HashSet<Any?>()
    }
}

class CaptureResultListener(target: Any?, kind: Int)
