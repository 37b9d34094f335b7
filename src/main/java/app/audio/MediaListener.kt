package app.audio

import io.flutter.plugin.common.MethodChannel.Result as MethodResult
import kotlin.jvm.internal.Ref

/**
 * The putMedia upload callback: answers true once the upload is done and false when it fails,
 * whichever comes first, and sends the progress as a "mediaUpload" event.
 */
class MediaListener(
    private val session: OssPlugin,
    private val finished: Ref.BooleanRef,
    private val continuation: MethodResult
) : UploadCallback {
    override fun onSuccess() {
        if (!finished.element) {
            finished.element = true
            continuation.success(true)
        }
    }

    override fun onProgress(sent: Long, total: Long) {
        session.eventChannel?.success(mapOf("type" to "mediaUpload", "progress" to ((100 * sent).toDouble() / total).toInt()))
    }

    override fun onFailure() {
        if (!finished.element) {
            finished.element = true
            continuation.success(false)
        }
    }

    override fun onError(message: String) {
        Log.e(message)
    }
}
