package app.upload

import app.audio.PlaybackListener
import kotlinx.coroutines.CoroutineScope

/** Tells an upload's listener that the upload is done. */
class UploadSucceededBlock(private val listener: PlaybackListener) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.onReady()
    }
}
