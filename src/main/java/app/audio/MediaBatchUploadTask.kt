package app.audio

import java.io.File
import app.crash.Constants
import app.upload.OssUploader
import io.flutter.plugin.common.MethodChannel.Result as MethodResult
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class MediaBatchUploadTask(
    private val attachments: Map<String, Any>,
    private val session: OssPlugin,
    private val extras: Map<String, Any>,
    private val folder: String,
    private val items: List<String>,
    private val fields: Map<String, Any>,
    private val continuation: MethodResult
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        invokeSuspend()
    }

    suspend fun invokeSuspend(): Any {
        val keys = ArrayList<String>()
        val paths = ArrayList<String>()
        // labels and sizes are paired by index: large is 1000, medium is 200, thumbnail is 100.
        val labels = listOf("large", "medium", "thumbnail")
        val sizes = listOf(1000, 200, 100)

        // Upload order is video, then its cover sizes, then audio, then the indexed images. keys
        // and paths grow together so each key matches the path at the same index.
        if (attachments.isNotEmpty()) {
            val videoKey = attachments["videoKey"] as String
            val coverKey = attachments["coverKey"] as String
            keys.add(videoKey)
            paths.add(attachments["videoPath"] as String)
            val coverPath = attachments["coverPath"] as String
            for (index in labels.indices) {
                val label = labels[index]
                val size = sizes[index]
                val output = Constants.baseDir + "/" + coverKey + "/" + label
                // Cover outputs are added whether or not coverThumb produced a file.
                OssPlugin.resizeImageToPng(coverPath, size, size, output)
                keys.add("$coverKey/$label")
                paths.add(output)
            }
        }

        if (extras.isNotEmpty()) {
            keys.add(extras["audioKey"] as String)
            paths.add(extras["audioPath"] as String)
        }

        // Images are keyed by position in items. For example, the second item's medium size
        // becomes folder/1/medium.
        if (folder.isNotEmpty() && items.isNotEmpty()) {
            for (index in items.indices) {
                val item = items[index]
                for (sizeIndex in labels.indices) {
                    val key = "$folder/$index"
                    val label = labels[sizeIndex]
                    val edge = sizes[sizeIndex].toDouble()
                    val output = Constants.baseDir + "/" + key + "/" + label
                    // The parent directory is created per output so the resizer can write there.
                    if (!File(output).parentFile.exists()) {
                        File(output).parentFile.mkdirs()
                    }
                    val resized = ImageResizer.resize(item, edge, edge, 100, output)
                    if (resized != null) {
                        keys.add("$key/$label")
                        paths.add(resized)
                    }
                }
            }
        }

        val finished = Ref.BooleanRef()
        // The started uploads are kept on the plugin
        session.putMediaTasks = OssUploader.lazyHolder.value.uploadFiles(
            fields, keys, paths,
            MediaListener(session, finished, continuation)
        )
        // The continuation is answered by MediaListener, not by this return value.
        return Unit
    }
}
