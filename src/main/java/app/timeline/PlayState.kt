package app.timeline

/** Where the editor's preview playback is. */
enum class PlayState {
    Idle, Play, End, Pause
}
