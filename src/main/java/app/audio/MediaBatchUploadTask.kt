/*
 * Collects every file of a media post into one upload batch: an optional video with three resized
 * covers, an optional audio file, and three sizes of each album image. Keys and paths are kept as
 * parallel lists in that order. They are handed to uploadFiles together with a MediaListener that
 * holds the plugin, a new flag and the result, and the returned upload handles are stored on the
 * plugin.
 */
package app.audio

import java.io.File
import app.crash.Constants
import app.upload.OssUploader
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class MediaBatchUploadTask(
    private val video: Map<String, Any>,
    private val plugin: OssPlugin,
    private val audio: Map<String, Any>,
    private val albumKey: String,
    private val images: List<String>,
    private val tokenJson: Map<String, Any>,
    private val result: MethodChannel.Result
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        invokeSuspend()
    }

    suspend fun invokeSuspend(): Any {
        val keys = ArrayList<String>()
        val paths = ArrayList<String>()
        // Labels and sizes are read by the same index, so label i is produced at sizes[i] pixels
        // per edge; the two lists must stay the same length.
        val labels = listOf("large", "medium", "thumbnail")
        val sizes = listOf(1000, 200, 100)

        if (video.isNotEmpty()) {
            // In a non-empty video map, a missing or non-String entry makes this cast throw.
            val videoKey = video["videoKey"] as String
            val coverKey = video["coverKey"] as String
            keys.add(videoKey)
            paths.add(video["videoPath"] as String)
            val coverPath = video["coverPath"] as String
            // Example: coverKey c gives keys c/large, c/medium and c/thumbnail with edges 1000,
            // 200 and 100.
            for (index in labels.indices) {
                val label = labels[index]
                val size = sizes[index]
                val output = Constants.baseDir + "/" + coverKey + "/" + label
                // Cover outputs are added whether or not resizeImageToPng produced a file.
                OssPlugin.resizeImageToPng(coverPath, size, size, output)
                keys.add("$coverKey/$label")
                paths.add(output)
            }
        }

        if (audio.isNotEmpty()) {
            keys.add(audio["audioKey"] as String)
            paths.add(audio["audioPath"] as String)
        }

        // Images are keyed by their position. For example, the second image's medium size
        // becomes albumKey/1/medium.
        if (albumKey.isNotEmpty() && images.isNotEmpty()) {
            // Reached only with a non-empty albumKey. Two images yield up to six keys,
            // albumKey/0/large through albumKey/1/thumbnail.
            for (index in images.indices) {
                val item = images[index]
                for (sizeIndex in labels.indices) {
                    val key = "$albumKey/$index"
                    val label = labels[sizeIndex]
                    val edge = sizes[sizeIndex].toDouble()
                    val output = Constants.baseDir + "/" + key + "/" + label
                    // Each image index gets its own directory, created before the resize writes
                    // into it.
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
        plugin.putMediaTasks = OssUploader.lazyHolder.value.uploadFiles(
            tokenJson, keys, paths,
            MediaListener(plugin, finished, result)
        )
        // The result is answered by MediaListener, not by this return value.
        return Unit
    }
}
