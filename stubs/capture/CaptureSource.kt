// Stand-in for CameraX's internal ZoomControl: only the zoom implementation field ResultForwarder reads.
package capture

class CaptureSource {
    @JvmField
    var adapter: Any? = null
}
