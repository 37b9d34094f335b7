package app.upload

import app.audio.UploadCallback
import kotlin.jvm.internal.Ref

/**
 * 回调只在首次执行时调用
 */
class BatchResultNotice(
    private val calledRef: Ref.BooleanRef,
    private val callback: UploadCallback,
    private val succeeded: Boolean = false
){
    /**
     * 执行一次性回调
     *
     * 功能：
     * - 检查是否已经调用过回调
     * - 如果未调用过，则执行完成回调
     * - 设置已调用标志，确保只执行一次
     */
    fun run() {
        // One flag is shared by a whole batch, so the first failure, or the batch's success, wins.
        if (!calledRef.element) {
            calledRef.element = true
            if (succeeded) callback.onSuccess() else callback.onFailure()
        }
    }
}
