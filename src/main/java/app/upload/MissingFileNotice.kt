package app.upload

import app.audio.PlaybackListener

/** Tells the callback that a file to upload does not exist, which fails the upload. */
class MissingFileNotice(
    private val callback: PlaybackListener
) {
    fun run() {
        callback.onError("A file to upload does not exist")
        callback.onComplete()
    }
}
