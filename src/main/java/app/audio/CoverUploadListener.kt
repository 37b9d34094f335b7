package app.audio

import io.flutter.plugin.common.MethodChannel.Result as MethodResult
import kotlin.jvm.internal.Ref

class CoverUploadListener(
    private val finished: Ref.BooleanRef,
    private val continuation: MethodResult,
    private val kind: Int
) : PlaybackListener {

    /**
     * The flag makes the first of onReady (true) or onComplete (false) answer the continuation;
     * later calls do nothing. All kinds behave the same.
     */
    override fun onReady() {
        when (kind) {
            0, 1, 2 -> {
                if (!finished.element) {
                    finished.element = true
                    continuation.success(true)
                }
            }

            else -> {
                if (!finished.element) {
                    finished.element = true
                    continuation.success(true)
                }
            }
        }
    }

    /**
     * None of the per-kind handlers report anything, so cover uploads send no progress events.
     */
    override fun onProgress(step: Long, total: Long) {
        when (kind) {
            0 -> ignoreStepOne(step, total)
            1 -> ignoreStepTwo(step, total)
            2 -> ignoreStepThree(step, total)
            else -> ignoreStepFour(step, total)
        }
    }

    override fun onComplete() {
        when (kind) {
            0, 1, 2 -> {
                if (!finished.element) {
                    finished.element = true
                    continuation.success(false)
                }
            }

            else -> {
                if (!finished.element) {
                    finished.element = true
                    continuation.success(false)
                }
            }
        }

    }

    /**
     * Errors are only logged and do not answer the continuation.
     */
    override fun onError(message: String) {
        Log.e(message)
    }

    private fun ignoreStepOne(step: Long, total: Long) {
    }

    private fun ignoreStepTwo(step: Long, total: Long) {
    }

    private fun ignoreStepThree(step: Long, total: Long) {
    }

    private fun ignoreStepFour(step: Long, total: Long) {
    }
}
