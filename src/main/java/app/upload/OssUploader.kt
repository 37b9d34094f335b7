/*
 * Uploads files to OSS and signs URLs through one client whose credentials are replaced on each
 * call. Every entry point goes through createClient, which builds the client on first use with
 * non-empty credentials and afterwards only swaps its credential provider. uploadFiles builds one
 * request per file, then starts them all. Progress and completion are moved to the main thread,
 * where shared refs hold the bytes sent per key, the batch total, the count of uploads still
 * running and a flag that lets the callback hear one outcome. Endpoint and bucket come from the
 * "oss" preferences, with built-in defaults.
 */
package app.upload

import android.content.Context
import app.audio.UploadCallback
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.axisera.tiaoyu.MainApplication
import com.talralin.flutterlocalnotifications.CallbackAdapter
import com.talralin.flutterlocalnotifications.SignUrlCallback
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OssUploader {
    /**
     * Null until createClient first runs with non-empty credentials; after that every later call
     * reuses the same client.
     */
    var client: OSSClient? = null
    fun createClient(
        credentials: Map<String, Any?>
    ): OSS? {
        // Empty credentials give no provider, so the method returns null and leaves any existing
        // client as it is.
        val credentialProvider = if (credentials.isEmpty()) {
            null
        } else {
            MapCredentialProvider(credentials)
        }
        
        credentialProvider?.let {
            if (client == null) { // 首次使用时创建客户端，之后只更新凭证提供器
                val configuration = ClientConfiguration().apply {
                    // Both timeouts are 15,000 ms, at most five requests run at once, and
                    // maxErrorRetry is 1.
                    connectionTimeout = 15 * 1000
                    socketTimeout = 15 * 1000
                    maxConcurrentRequest = 5
                    maxErrorRetry = 1
                }
                // The endpoint is read from the "oss" preferences only when the client is built,
                // so a later change there does not reach an existing client.
                client = OSSClient(MainApplication.appContext,
                    settings().getString("endpoint", "https://oss-cn-beijing.aliyuncs.com"),
                    it,
                    configuration
                )
            } else {
                client?.updateCredentialProvider(it)
            }
            return client
        } ?: return null
    }

    /**
     * 文件上传方法
     * 包含文件上传逻辑和进度回调处理，返回各上传任务
     * @param credentials 临时凭证，为空时不创建客户端
     * @param keys 上传对象的 key 列表
     * @param filePaths 本地文件路径列表
     */
    fun uploadFiles(
        credentials: Map<String, Any?>,
        keys: List<String>,
        filePaths: ArrayList<String>,
        callback: UploadCallback
    ): ArrayList<OSSAsyncTask<PutObjectResult>?> {
        // tasks stays empty until every file has been checked, so an early return answers an empty
        // list.
        val requests = arrayListOf<PutObjectRequest>()
        val tasks = arrayListOf<OSSAsyncTask<PutObjectResult>?>()
        val totalSizeRef = Ref.LongRef() // 总文件大小
        val sizeMapRef = Ref.ObjectRef<MutableMap<String, Long>>().apply {
            element = mutableMapOf() // 存储每个文件的大小
        }
        if (keys.isNotEmpty() && filePaths.isNotEmpty()) {
            for (i in filePaths.indices) {
                val filePath = filePaths[i]
                // keys must hold at least as many entries as filePaths, because it is
                // indexed by the same i.
                val key = keys[i]
                val file = File(filePath) // 根据文件路径创建文件对象

                val fileSize = file.length()
                totalSizeRef.element += fileSize // 累计总大小

                // One missing file stops the whole batch: no request is started, even for files
                // before it, and only MissingFileNotice is posted.
                if (!file.exists()) {
                    requests.clear()
                    GlobalScope.launch(Dispatchers.Main) {
                        MissingFileNotice(
                            callback = callback
                        ).run()
                    }
                    return tasks
                }

                // 创建上传请求
                val request = PutObjectRequest(
                    bucket(),
                    key,
                    filePath
                ).apply {
                    // Asks the SDK to check each upload with a CRC64 checksum.
                    crC64 = OSSRequest.CRC64Config.YES
                    metadata = ObjectMetadata().apply {
                        setUserMetadata(mapOf("x-oss-server-side-encryption" to "AES256"))
                    }
                    // Progress only arrives after the loop, when totalSizeRef already holds the
                    // sum of all file sizes. Entries are keyed by object key, so two files under
                    // one key share a single entry.
                    progressCallback = OSSProgressCallback<PutObjectRequest> { progressRequest, currentSize, _ ->
                        // 单个文件进度变化时更新大小映射，使用协程在主线程更新
                        GlobalScope.launch(Dispatchers.Main) {
                            UploadProgressNotice(
                                sizeMapRef = sizeMapRef,
                                request = progressRequest,
                                uploadedSize = currentSize,
                                callback = callback,
                                totalSizeRef = totalSizeRef
                            ).run()
                        }
                    }
                }

                // 加入待上传列表
                requests.add(request)
            }
            // Shared by every request's callback, so the callback hears once for the whole batch:
            // onFailure on the first failed upload, or onSuccess when the last upload succeeds. The
            // check-and-set and the count are safe because they only run on Main.
            val calledRef = Ref.BooleanRef()
            // Example: three requests start leftRef at 3. After two successes it is 1, and the
            // third success brings it to 0 and sends onSuccess, unless a failure already set
            // calledRef.
            val leftRef = Ref.IntRef().apply { element = requests.size }
            for (index in requests.indices) {
                // createClient runs once per request; after the first it only resets the
                // credential provider on the same client. With empty credentials no upload starts,
                // and null is stored as the task.
                val task = createClient(
                    credentials = credentials
                )?.asyncPutObject(
                    requests[index],
                    object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onSuccess(
                            request: PutObjectRequest,
                            result: PutObjectResult?
                        ) {
                            // 使用协程在主线程通知回调，且只通知一次
                            GlobalScope.launch(Dispatchers.Main) {
                                // Failures never decrement the count, so after any failure it
                                // cannot reach 0 and the failure stays the only outcome.
                                leftRef.element--
                                if (leftRef.element == 0) BatchResultNotice(
                                    calledRef = calledRef,
                                    callback = callback,
                                    succeeded = true
                                ).run()
                            }
                        }

                        override fun onFailure(
                            request: PutObjectRequest,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            // 使用协程在主线程通知回调，且只通知一次
                            GlobalScope.launch(Dispatchers.Main) {
                                // No succeeded argument is passed, so this reports onFailure; the
                                // client and service exceptions are not passed on.
                                BatchResultNotice(
                                    calledRef = calledRef,
                                    callback = callback
                                ).run()
                            }
                        }
                    }
                )
                // Tasks line up with filePaths by index; an entry is null when no client was made.
                tasks.add(task)
            }
        } else {
            // An empty keys or filePaths is reported through NoFilesNotice on Main, and
            // an empty list is returned.
            GlobalScope.launch(Dispatchers.Main) {
                NoFilesNotice(
                    callback = callback
                ).run()
            }
        }
        return tasks
    }

    /**
     * Uploads one file under key; the callback hears the outcome on the main thread. Empty
     * credentials start nothing and answer null.
     */
    fun putObject(
        key: String,
        path: String,
        credentials: Map<String, Any?>,
        callback: UploadCallback
    ): OSSAsyncTask<PutObjectResult>? {
        // Unlike uploadFiles, this request has no CRC64 setting, metadata or progress callback,
        // and its result reaches the callback through CallbackAdapter.
        return createClient(credentials)?.asyncPutObject(
            PutObjectRequest(bucket(), key, path),
            CallbackAdapter(callback, 0)
        )
    }

    /**
     * Answers a URL that reads key for the next seconds, signed with the credentials; without
     * credentials, or when signing fails, the callback hears the error.
     */
    fun signUrl(credentials: Map<String, Any?>, key: String, seconds: Int, callback: SignUrlCallback) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // seconds is widened to Long for the SDK. A null URL, as when createClient gets
                // empty credentials, is reported as "No credentials".
                val url = createClient(credentials)?.presignConstrainedObjectURL(bucket(), key, seconds.toLong())
                if (url != null) callback.onSuccess(url) else SignUrlErrorNotice(callback, "No credentials").run()
            } catch (e: ClientException) {
                SignUrlErrorNotice(callback, e.message).run()
            }
        }
    }

    /** The "oss" settings may name another endpoint and bucket than the built-in ones. */
    private fun settings() = MainApplication.appContext.getSharedPreferences("oss", Context.MODE_PRIVATE)

    /**
     * The built-in bucket name is used when the "oss" preferences hold none.
     */
    private fun bucket() = settings().getString("bucket", "example-bucket")!!

    /**
     * Kotlin's default lazy is synchronized, so every caller gets the one instance and shares its
     * client.
     */
    companion object {
        /**
        * 延迟创建的共享实例
        */
        val lazyHolder: Lazy<OssUploader> = lazy { OssUploader() }
    }
}
