/*
 * Checks a chat video and, if it passes, hands it to the export pipeline. Validation failures and
 * any exception thrown here become a short toast and a false reply, both posted to the main
 * thread. On the success path the result, token and plugin travel inside ExportOptions, so nothing
 * in this class replies there.
 */
package app.audio

import android.widget.Toast
import app.export.ChatRecorderHolder as VideoExporter2
import app.export.ProcessorSetupLauncher
import app.crash.Constants
import com.axisera.tiaoyu.MainApplication
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class VideoSendTask(
    private val video: Map<String, Any>,
    private val result: MethodChannel.Result,
    private val plugin: OssPlugin,
    private val chatId: String,
    private val tokenJson: Map<String, Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        invokeSuspend()
    }

    fun invokeSuspend() {
        try {
            val videoKey = video["videoKey"] as String
            val videoPath = video["videoPath"] as String
            val outputPath = Constants.baseDir + "/" + videoKey
            // The exporter writes to outputPath, so its parent directories are created first.
            if (!File(outputPath).parentFile.exists()) {
                File(outputPath).parentFile.mkdirs()
            }

            val error = VideoValidator.validateFile(videoPath)
            if (error != null) {
                // This runs on an IO thread: a toast needs the main looper, as the reply does.
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(MainApplication.appContext, error.message, Toast.LENGTH_SHORT).show()
                    result.success(false)
                }
                // Returning here skips the export, so the false reply posted above is the only
                // answer.
                return
            }

            // The result goes into the export options, so the export side answers it later.
            val exportOptions = ExportOptions(
                plugin = plugin,
                chatId = chatId,
                video = video,
                videoKey = videoKey,
                outputPath = outputPath,
                result = result,
                tokenJson = tokenJson,
            )

            val processor = VideoExporter2(videoPath, outputPath, exportOptions).audioProcessor

            // The launched setup runs after this try block has exited, so exceptions it throws are
            // not caught by the handler below.
            GlobalScope.launch(Dispatchers.Main) {
                (ProcessorSetupLauncher(processor, null) as suspend CoroutineScope.() -> Unit)(this)
            }
        } catch (e: Exception) {
            // A safe cast with an empty fallback keeps the handler from throwing again when the
            // key is missing or not a String.
            val videoKey = video["videoKey"] as? String ?: ""
            GlobalScope.launch(Dispatchers.Main) {
                Toast.makeText(
                    MainApplication.appContext,
                    "发送视频" + videoKey + "的过程中出现异常",
                    Toast.LENGTH_SHORT
                ).show()
                result.success(false)
            }
        }
    }
}
