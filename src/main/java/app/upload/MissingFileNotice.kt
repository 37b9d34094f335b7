package app.upload

import app.audio.UploadCallback

/** Tells the callback that a file to upload does not exist, which fails the upload. */
class MissingFileNotice(
    private val callback: UploadCallback
) {
    fun run() {
        callback.onError("A file to upload does not exist")
        callback.onFailure()
    }
}
