// Stand-in for ExoPlayer RTSP's headers builder as TaskRunner kind 9 uses it (add lines, build); no behaviour.
package exoplayer

class RtspHeadersBuilder {
    constructor(tag: Int)

    constructor(cSeq: Int, userAgent: String?, sessionId: String?)

    fun addAll(lines: List<*>) {}

    fun build(): RtspHeaders = throw UnsupportedOperationException()
}
