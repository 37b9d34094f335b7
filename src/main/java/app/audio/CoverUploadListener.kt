/*
 * Turns upload callbacks into a single Boolean reply on a Flutter method channel result. The
 * caller makes one BooleanRef per upload batch and passes it in, and both success and failure
 * check and set it before replying, so the result is answered at most once even if the uploader
 * reports several outcomes. Progress reports are routed by kind to private methods with empty
 * bodies, so no progress leaves this class, and errors only reach the log.
 */
package app.audio

import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

class CoverUploadListener(
    private val finished: Ref.BooleanRef,
    private val result: MethodChannel.Result,
    private val kind: Int
) : UploadCallback {

    /**
     * The flag makes the first of onSuccess (true) or onFailure (false) answer the result;
     * later calls do nothing. All kinds behave the same.
     */
    override fun onSuccess() {
        when (kind) {
            0, 1, 2 -> {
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
     * Every kind, including values outside 0 to 2, ends in a method with an empty body, so sent
     * and total are never read.
     */
    override fun onProgress(sent: Long, total: Long) {
        when (kind) {
            0 -> ignoreStepOne(sent, total)
            1 -> ignoreStepTwo(sent, total)
            2 -> ignoreStepThree(sent, total)
            else -> ignoreStepFour(sent, total)
        }
    }

    override fun onFailure() {
        when (kind) {
            0, 1, 2 -> {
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
     * Errors are only logged and do not answer the result.
     */
    override fun onError(message: String) {
        Log.e(message)
    }

    private fun ignoreStepOne(sent: Long, total: Long) {
    }

    private fun ignoreStepTwo(sent: Long, total: Long) {
    }

    private fun ignoreStepThree(sent: Long, total: Long) {
    }

    private fun ignoreStepFour(sent: Long, total: Long) {
    }
}
