// Stand-in for ExoPlayer RTSP's headers builder as TaskRunner kind 9 uses it (add lines, build); no behaviour.
package A

class A_2 {
    constructor(tag: Int)

    constructor(cSeq: Int, userAgent: String?, sessionId: String?)

    fun m(lines: List<*>) {}

    fun p(): b3.n_2 = throw UnsupportedOperationException()
}
