package app.export

import kotlinx.coroutines.CoroutineScope

/** Removes what a chat video's export left behind once the MP4 is closed. */
class ExportCleanupTask(private val holder: ChatRecorderHolder, completion: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        holder.cleanUp()
    }
}
