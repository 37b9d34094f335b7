package app.export

import kotlinx.coroutines.CoroutineScope

/** Copies a chat video's picture into its export once the muxer runs. */
class VideoDecodeTask(private val holder: ChatRecorderHolder, completion: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        holder.copyVideo()
    }
}
