package app.video.plugin

/** A decoder shows one frame and waits, or runs in real time. */
enum class PlaybackPhase {
    WAITING, RUNNING
}
