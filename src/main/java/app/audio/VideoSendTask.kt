package app.audio

import android.widget.Toast
import app.export.ChatRecorderHolder as VideoExporter2
import app.export.ProcessorSetupLauncher
import app.crash.Constants
import com.axisera.tiaoyu.MainApplication
import io.flutter.plugin.common.MethodChannel.Result as MethodResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class VideoSendTask(
    private val extras: Map<String, Any>,
    private val continuation: MethodResult,
    private val session: OssPlugin,
    private val chatId: String,
    private val options: Map<String, Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        invokeSuspend()
    }

    fun invokeSuspend() {
        val result = continuation
        val media = extras
        try {
            // A missing or non-string videoKey or videoPath throws here and is handled by the
            // catch, which shows a toast and answers false.
            val videoKey = media["videoKey"] as String
            val videoPath = media["videoPath"] as String
            val outputPath = Constants.baseDir + "/" + videoKey
            if (!File(outputPath).parentFile.exists()) {
                File(outputPath).parentFile.mkdirs()
            }

            // On validation failure the caller gets false and no export starts. This early return
            // is the only success answer made here on that path.
            val error = VideoValidator.validateFile(videoPath)
            if (error != null) {
                // This runs on an IO thread: a toast needs the main looper, as the reply does.
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(MainApplication.appContext, error.message, Toast.LENGTH_SHORT).show()
                    result.success(false)
                }
                return
            }

            // The continuation goes into the export options, so the export side answers it later.
            val exportOptions = ExportOptions(
                session = session,
                chatId = chatId,
                extras = media,
                videoKey = videoKey,
                outputPath = outputPath,
                continuation = result,
                options = options,
            )

            val processor = VideoExporter2(videoPath, outputPath, exportOptions).audioProcessor

            // Processor setup runs on the main dispatcher. invokeSuspend returns without waiting
            // for it.
            GlobalScope.launch(Dispatchers.Main) {
                (ProcessorSetupLauncher(processor, null) as suspend CoroutineScope.() -> Unit)(this)
            }
        } catch (e: Exception) {
            val videoKey = media["videoKey"] as? String ?: ""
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
