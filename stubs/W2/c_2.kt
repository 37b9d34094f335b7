// Stand-in for ExoPlayer RTSP's merged message listener and response holders used by TaskRunner kind 9; no behaviour.
package W2

class c_2 {
    var c: Any? = null

    constructor(status: Int, headers: b3.n_2, body: Any?)

    constructor(timing: Any?, trackTimings: Any?)

    fun K(response: Any?) {}

    fun L(response: Any?) {}

    fun M() {}

    fun N(response: Any?) {}

    fun O(response: Any?) {}
}
