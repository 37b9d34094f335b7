// Stand-in for CameraX's internal ZoomControl: only the zoom implementation field ResultForwarder reads.
package camerax

class ZoomControl {
    @JvmField
    var zoomImpl: Any? = null
}
