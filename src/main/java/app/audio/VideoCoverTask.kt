package app.audio

import android.media.MediaMetadataRetriever
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * getVideoCover's work off the main thread: the video's first frame is written to the cover
 * path as a JPEG. A video with no frame answers false.
 */
class VideoCoverTask(
    private val videoPath: String,
    private val coverPath: String,
    private val result: MethodChannel.Result,
    continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)
        val frame = retriever.getFrameAtTime(0)
        retriever.release()
        if (frame != null) {
            File(coverPath).parentFile?.mkdirs()
            OssPlugin.saveJpeg(frame, frame.width, frame.height, coverPath)
        }
        withContext(Dispatchers.Main) { result.success(frame != null) }
    }
}
