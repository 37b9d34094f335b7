// Stand-in for ExoPlayer RTSP's response (status, headers, body) built by TaskRunner kind 9; holds the values only.
package exoplayer

class RtspResponse(val status: Int, val headers: Any?, val messageBody: Any?)
