// Stand-in for the camera plugin's pigeon codec holder that TaskRunner kind 4 reads; no behaviour.
package cameraandroid

class CodecHolder {
    companion object {
        @JvmField val codec: Any? = null
    }
}
