// Stand-in for ExoPlayer RTSP's message listener (with its client) merged with the response holders it receives (DESCRIBE, PLAY), as TaskRunner kind 9
// uses them; no behaviour.
package exoplayer

class RtspMessageListener {
    var client: Any? = null

    constructor(status: Int, headers: RtspHeaders, body: Any?)

    constructor(timing: Any?, trackTimings: Any?)

    fun onDescribeResponseReceived(response: Any?) {}

    fun onOptionsResponseReceived(response: Any?) {}

    fun onPauseResponseReceived() {}

    fun onPlayResponseReceived(response: Any?) {}

    fun onSetupResponseReceived(response: Any?) {}
}
