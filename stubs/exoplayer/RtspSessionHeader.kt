// Stand-in for ExoPlayer RTSP's session-header holder built by TaskRunner kind 9 (timeout and a merge tag); type only.
package exoplayer

class RtspSessionHeader(timeoutMs: Long, tag: Int)
