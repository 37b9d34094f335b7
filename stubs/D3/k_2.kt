// Stand-in for the camera plugin's holder of its pigeon event API, read by TaskRunner kind 4; no behaviour.
package D3

class k_2 {
    var d: Any? = null
}
