// Stand-in for the ExoPlayer internal that TaggedDispatcher.score scores: only its type and support check; no behaviour.
package exoplayer


class RequestInfo {
    val type = 0

    fun supports(info: SessionInfo, flag: Boolean): Boolean = false
}
