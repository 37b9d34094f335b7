// Stand-in for CameraX's pending image capture request that TaskRunner kind 0 reads its callback from; no behaviour.
package camerax

class ImageCaptureRequest {
    var callback: Any? = null
}
