// Stand-in for the ExoPlayer internal whose type TaggedDispatcher.score compares; no behaviour.
package app.player

class SessionInfo {
    val type = 0
}
