package app.upload

import app.audio.UploadCallback
import kotlinx.coroutines.CoroutineScope

/** Tells an upload's listener that the upload is done. */
class UploadSucceededBlock(private val listener: UploadCallback) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.onSuccess()
    }
}
