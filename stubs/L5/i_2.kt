// Stand-in for the camera plugin's pigeon event API (messenger, channel suffix) read by TaskRunner kind 4; no behaviour.
package L5

class i_2 {
    var b: Any? = null
    var c: Any? = null
}
