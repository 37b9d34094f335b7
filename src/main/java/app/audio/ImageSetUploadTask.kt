/*
 * Builds three resized copies of one cover image and uploads the ones that were produced as a
 * single batch, replying to the Flutter result through a CoverUploadListener of kind 0. Each
 * resized file is written under the base directory with a prefix taken from CoverPaths for the
 * folder name, while its upload key stays folderName/label. Keys and paths are appended together,
 * so their indexes stay matched.
 */
package app.audio

import kotlin.jvm.internal.Ref
import app.crash.Constants
import app.upload.OssUploader
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

class ImageSetUploadTask(
    private val sourcePath: String,
    private val folderName: String,
    private val tokenJson: Map<String, Any>,
    private val result: MethodChannel.Result
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        invokeSuspend()
    }

    suspend fun invokeSuspend(): Any {
        val keys = ArrayList<String>()
        val paths = ArrayList<String>()

        val large = ImageResizer.resize(
            sourcePath,
            500.0,
            500.0,
            90,
            Constants.baseDir + "/" + CoverPaths.directoryPrefix(folderName) + "large",
        )
        // A null resize result drops that size from both lists; if all three fail, uploadFiles
        // receives empty lists.
        if (large != null) {
            keys.add("$folderName/large")
            paths.add(large)
        }
        val medium = ImageResizer.resize(
            sourcePath,
            200.0,
            200.0,
            90,
            Constants.baseDir + "/" + CoverPaths.directoryPrefix(folderName) + "medium",
        )
        if (medium != null) {
            keys.add("$folderName/medium")
            paths.add(medium)
        }
        val thumbnail = ImageResizer.resize(
            sourcePath,
            200.0,
            200.0,
            90,
            Constants.baseDir + "/" + CoverPaths.directoryPrefix(folderName) + "thumbnail",
        )
        if (thumbnail != null) {
            keys.add("$folderName/thumbnail")
            paths.add(thumbnail)
        }

        // A new flag for each batch lets only the first outcome reply.
        val finished = Ref.BooleanRef()
        return OssUploader.lazyHolder.value.uploadFiles(
            tokenJson, keys, paths,
            CoverUploadListener(finished, result, 0)
        )
    }
}
