// Stand-in for the camera plugin's holder of its pigeon event API, read by TaskRunner kind 4; no behaviour.
package cameraandroid

class EventApiHolder {
    var eventApi: Any? = null
}
