// Stand-in for CameraX's capture callback that TaskRunner kind 0 hands an error to; no behaviour.
package camerax

class CaptureCallback {
    fun onError(error: Any?) {}
}
