package app.audio

import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/**
 * The putMedia upload callback: answers true once the upload is done and false when it fails,
 * whichever comes first, and sends the progress as a "mediaUpload" event.
 */
class MediaListener(
    private val plugin: OssPlugin,
    private val finished: Ref.BooleanRef,
    private val result: MethodChannel.Result
) : UploadCallback {
    override fun onSuccess() {
        if (!finished.element) {
            finished.element = true
            result.success(true)
        }
    }

    override fun onProgress(sent: Long, total: Long) {
        plugin.eventSink?.success(mapOf("type" to "mediaUpload", "progress" to ((100 * sent).toDouble() / total).toInt()))
    }

    override fun onFailure() {
        if (!finished.element) {
            finished.element = true
            result.success(false)
        }
    }

    override fun onError(message: String) {
        Log.e(message)
    }
}
