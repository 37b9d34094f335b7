package app.audio

import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

class UploadListener(
    private val plugin: OssPlugin,
    private val chatId: String,
    private val finished: Ref.BooleanRef,
    private val result: MethodChannel.Result,
    private val kind: Int
) : UploadCallback {
    /**
     * The shared flag makes sure the result is answered at most once. Whichever of onSuccess
     * (true) or onFailure (false) fires first wins, and later calls are ignored.
     */
    override fun onSuccess() {
        when (kind) {
            0 -> {
                if (!finished.element) {
                    finished.element = true
                    result.success(true)
                }
            }
            else -> {
                if (!finished.element) {
                    finished.element = true
                    result.success(true)
                }
            }
        }
    }

    /**
     * Percentage is truncated toward zero, e.g. sent 1 of total 3 gives 33. Image uploads use a
     * null-safe sink, so progress is dropped when no sink is attached.
     */
    override fun onProgress(sent: Long, total: Long) {
        when (kind) {
            0 -> {
                val progress = ((100 * sent).toDouble() / total).toInt()
                plugin.eventSink?.success(mapOf("chatId" to chatId, "type" to "imageUpload", "progress" to progress))
            }
            else -> plugin.eventSink!!.success(
                mapOf("chatId" to chatId, "type" to "videoUpload", "progress" to (((100 * sent).toDouble() / total).toInt()))
            )
        }
    }

    override fun onFailure() {
        when (kind) {
            0 -> {
                if (!finished.element) {
                    finished.element = true
                    result.success(false)
                }
            }
            else -> {
                if (!finished.element) {
                    finished.element = true
                    result.success(false)
                }
            }
        }
    }

    /**
     * Errors are only logged. They do not answer the result.
     */
    override fun onError(message: String) {
        when (kind) {
            0 -> Log.e(message)
            else -> Log.e(message)
        }
    }
}
