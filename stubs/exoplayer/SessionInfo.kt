// Stand-in for the ExoPlayer internal whose type TaggedDispatcher.score compares; no behaviour.
package exoplayer

class SessionInfo {
    val type = 0
}
