// Stand-in for ExoPlayer RTSP's playback exception raised by TaskRunner kind 9; no behaviour.
package exoplayer

class RtspPlaybackException : Exception {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)
}
