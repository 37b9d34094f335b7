// Stand-in for the camera plugin's pigeon event API (messenger, channel suffix) read by TaskRunner kind 4; no behaviour.
package cameraandroid

class CameraEventApi {
    var messenger: Any? = null
    var channelSuffix: Any? = null
}
