package app.upload

import app.audio.PlaybackListener
import kotlinx.coroutines.CoroutineScope

/** Tells an upload's listener that the upload failed. */
class UploadFailedBlock(private val listener: PlaybackListener) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.onComplete()
    }
}
