/*
 * Resizes one chat image into large, medium and thumbnail files under baseDir/folderName and
 * uploads the ones that were produced in one batch. Progress and the final Boolean reply go
 * through an UploadListener of kind 0 that is tied to the plugin and the chat id.
 */
package app.audio

import java.io.File
import app.crash.Constants
import app.upload.OssUploader
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class ImageUploadTask(
    private val folderName: String,
    private val sourcePath: String,
    private val tokenJson: Map<String, Any>,
    private val plugin: OssPlugin,
    private val chatId: String,
    private val result: MethodChannel.Result
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        invokeSuspend()
    }

    suspend fun invokeSuspend(): Any {
        val keys = ArrayList<String>()
        val paths = ArrayList<String>()
        val dirPath = Constants.baseDir + "/" + folderName
        // The three outputs are written into this directory, so it must exist before the first
        // resize.
        if (!File(dirPath).exists()) File(dirPath).mkdirs()
        // Large and medium use quality 100 and the thumbnail uses 90; each key is added only
        // together with its path, which keeps both lists index-aligned.
        val large = ImageResizer.resize(sourcePath, 1000.0, 1000.0, 100, "${Constants.baseDir}/$folderName/large")
        if (large != null) { keys.add("$folderName/large"); paths.add(large) }
        val medium = ImageResizer.resize(sourcePath, 200.0, 200.0, 100, "${Constants.baseDir}/$folderName/medium")
        if (medium != null) { keys.add("$folderName/medium"); paths.add(medium) }
        val thumb = ImageResizer.resize(sourcePath, 100.0, 100.0, 90, "${Constants.baseDir}/$folderName/thumbnail")
        if (thumb != null) { keys.add("$folderName/thumbnail"); paths.add(thumb) }

        val finished = Ref.BooleanRef()
        // The return value is whatever uploadFiles returns. The result is answered later by the
        // listener.
        return OssUploader.lazyHolder.value.uploadFiles(
            tokenJson, keys, paths,
            UploadListener(plugin, chatId, finished, result, 0)
        )
    }
}
