package app.upload

import app.audio.UploadCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import kotlin.jvm.internal.Ref

/**
 * 文件上传大小
 */
class UploadProgressNotice(
    private val sizeMapRef: Ref.ObjectRef<MutableMap<String, Long>>,
    private val request: PutObjectRequest,
    private val uploadedSize: Long,
    private val callback: UploadCallback,
    private val totalSizeRef: Ref.LongRef
){
    /**
     * 执行文件上传大小通知
     *
     * 功能：
     * - 记录单个文件大小到Map
     * - 计算总上传大小
     * - 通知进度回调
     */
    fun run() {
        // Each progress event stores the bytes of the file sent so far under its object key, so
        // repeated events overwrite instead of adding.
        sizeMapRef.element[request.objectKey] = uploadedSize
        val totalUploadSize = sizeMapRef.element.values.sum()
        // Example: with 3- and 5-byte files where only 2 bytes of the first have been sent, this
        // calls onProgress(2, 8).
        callback.onProgress(totalUploadSize, totalSizeRef.element)
    }
}
