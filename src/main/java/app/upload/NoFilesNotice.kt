package app.upload

import app.audio.PlaybackListener

/** Tells the callback that there was nothing to upload, which fails the upload. */
class NoFilesNotice(
    private val callback: PlaybackListener
) {
    fun run() {
        callback.onError("No files to upload")
        callback.onComplete()
    }
}
