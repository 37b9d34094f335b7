// Stand-in for ExoPlayer RTSP's playback exception raised by TaskRunner kind 9; no behaviour.
package B1

class c_2 : Exception {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)
}
