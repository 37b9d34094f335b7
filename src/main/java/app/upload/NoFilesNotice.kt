package app.upload

import app.audio.UploadCallback

/** Tells the callback that there was nothing to upload, which fails the upload. */
class NoFilesNotice(
    private val callback: UploadCallback
) {
    fun run() {
        callback.onError("No files to upload")
        callback.onFailure()
    }
}
