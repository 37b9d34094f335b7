// Stand-in for ExoPlayer RTSP's response (status, headers, body) built by TaskRunner kind 9; holds the values only.
package A2

class b_2(val a: Int, val b: Any?, val c: Any?)
