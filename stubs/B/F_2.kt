// Stand-in for ExoPlayer RTSP's session-header holder built by TaskRunner kind 9 (timeout and a merge tag); type only.
package B

class F_2(timeoutMs: Long, tag: Int)
