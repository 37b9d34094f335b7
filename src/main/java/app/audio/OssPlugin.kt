/*
 * Answers a Flutter method channel that uploads images, video and media to OSS and reports size,
 * duration and dimensions of local files. onMethodCall casts the argument map, answers false (or
 * an empty string for signUrl) when external storage is not mounted for upload calls, then answers
 * directly, launches a coroutine object, or calls OssUploader with a listener that gets the
 * Flutter result. The channels exist only after onAttachedToActivity, which needs the binding
 * stored by onAttachedToEngine first. putObjectTasks and putMediaTasks hold upload tasks that the
 * cancel calls stop and clear. Companion helpers stretch a bitmap to a fixed size and write it as
 * JPEG or PNG.
 */
package app.audio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.util.Log
import app.crash.Constants.BK_IMAGE_CACHE_PATH
import app.media.TencentVideo
import app.upload.OssUploader
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.ExternalStorage
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class OssPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Created in onAttachedToActivity and set back to null in onDetachedFromActivity, whose non-null
   * assertion needs an attach to come first.
   */
  var methodChannel: MethodChannel? = null
  /**
   * Kept from engine attach so onAttachedToActivity can reach the binaryMessenger; after
   * onDetachedFromEngine it is null and the non-null assertions there would throw.
   */
  var flutterPluginBinding: FlutterPluginBinding? = null
  /**
   * Set each time Dart starts listening on the event channel; onCancel leaves it in place.
   */
  var eventSink: EventChannel.EventSink? = null
  /**
   * putImages replaces this list with the tasks uploadFiles returns, so cancelPutObjects reaches
   * only the most recent batch.
   */
  var putObjectTasks = ArrayList<OSSAsyncTask<PutObjectResult>?>()
  var putMediaTasks = mutableListOf<OSSAsyncTask<PutObjectResult>?>()

  override fun onAttachedToEngine(
      binding: FlutterPluginBinding
  ) {
        // Only the binding is kept here; the channels are set up once an activity attaches.
        this.flutterPluginBinding = binding
  }

  override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
    // Read once and cast per branch; a wrong type or a missing key makes the non-null casts below
    // throw inside the handler instead of answering.
    val arguments = methodCall.arguments
        when (methodCall.method) {
            "putChatImage" -> {
                // When ExternalStorage.isMounted() is false, the call completes with false instead of an error. The
                // signUrl branch completes with "" instead.
                if (!ExternalStorage.isMounted()) {
                    result.success(false)
                    return
                }
                arguments as Map<String, Any>
                val objectName = arguments["objectName"] as String
                val imagePath = arguments["imagePath"] as String
                val tokenJson: Map<String, Any> = arguments["tokenJson"] as Map<String, Any>
                val chatId = arguments["chatId"] as String
                // The coroutine object gets result and answers it, so this branch returns at once;
                // it starts on the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    (PrepareSaveCoroutine(objectName, imagePath, tokenJson, this@OssPlugin, chatId, result, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "putChatVideo" -> {
                if (!ExternalStorage.isMounted()) {
                    result.success(false)
                    return
                }
                arguments as Map<String, Any>
                val chatId = arguments["chatId"] as String
                val video = arguments["video"] as Map<*, *>
                val tokenJson = arguments["tokenJson"] as Map<String, Any>
                // As with putChatImage, the answer comes from the coroutine, which also gets this
                // plugin instance.
                GlobalScope.launch(Dispatchers.Main) {
                    (PutChatVideoCoroutine(video, result, this@OssPlugin, chatId, tokenJson, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "putImage" -> {
                if (!ExternalStorage.isMounted()) {
                    result.success(false)
                    return
                }
                arguments as Map<String, Any>
                val objectName = arguments["objectName"] as String
                val imagePath = arguments["imagePath"] as String
                val tokenJson: Map<String, Any> = arguments["tokenJson"] as Map<String, Any>
                GlobalScope.launch(Dispatchers.Main) {
                    (PutImageCoroutine(imagePath, objectName, tokenJson, result, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "putSquareBytesImage" -> {
                if (!ExternalStorage.isMounted()) {
                    result.success(false)
                    return
                }
                arguments as Map<String, Any>
                val objectName = arguments["objectName"] as String
                val bytes = arguments["bytes"] as ByteArray
                val tokenJson = arguments["tokenJson"] as Map<String, Any>
                val objectNames = ArrayList<String>()
                val imagePaths = ArrayList<String>()

                // decodeByteArray gives null for bytes it cannot decode, and saveJpeg takes a
                // non-null Bitmap, so such input throws here rather than answering.
                val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                // Three squares of 480, 160 and 80 pixels go to fixed cache names, so each call
                // overwrites the last call's files; the object keys get the same large, medium and
                // thumbnail suffixes and stay paired with the paths by index.
                var localFilePath = "$BK_IMAGE_CACHE_PATH/large"
                saveJpeg(image, 480, 480, localFilePath)
                objectNames.add("$objectName/large")
                imagePaths.add(localFilePath)

                localFilePath = "$BK_IMAGE_CACHE_PATH/medium"
                saveJpeg(image, 160, 160, localFilePath)
                objectNames.add("$objectName/medium")
                imagePaths.add(localFilePath)

                localFilePath = "$BK_IMAGE_CACHE_PATH/thumbnail"
                saveJpeg(image, 80, 80, localFilePath)
                objectNames.add("$objectName/thumbnail")
                imagePaths.add(localFilePath)

                // A fresh flag starting at false, handed to the listener together with result,
                // which the listener answers once uploading ends.
                val uploadState = Ref.BooleanRef()
                val uploadListener = CoverUploadListener(uploadState, result, 3)
                OssUploader.lazyHolder.value
                    .uploadFiles(
                        tokenJson,
                        objectNames,
                        imagePaths,
                        uploadListener
                    )
            }
            "putMedia" -> {
                if (!ExternalStorage.isMounted()) {
                    result.success(false)
                    return
                }
                arguments as Map<String, Any>
                val video = arguments["video"] as Map<*, *>
                val audio = arguments["audio"] as Map<*, *>
                val albumObjectName = arguments["albumKey"] as String
                val images = arguments["images"] as List<String>
                val tokenJson = arguments["tokenJson"] as Map<String, Any>
                GlobalScope.launch(Dispatchers.Main) {
                    (PutMediaCoroutine(video, this@OssPlugin, audio, albumObjectName, images, tokenJson, result, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "cancelPutMedia" -> {
                // Each non-null task is cancelled, then the list is emptied so a later cancel does
                // not reach finished tasks.
                for (i in 0 until putMediaTasks.size) {
                    putMediaTasks.get(i)?.let { it.cancel() }
                }
                putMediaTasks.clear()
                result.success(true)
            }
            "putObject" -> {
                if (!ExternalStorage.isMounted()) {
                    result.success(false)
                    return
                }
                arguments as Map<String, Any>
                val objectKey = arguments["objectName"] as String
                val videoPath = arguments["path"] as String
                val tokenJson = arguments["tokenJson"] as Map<String, Any>
                val uploadState = Ref.BooleanRef()
                // Uploads one local file under objectKey; the path need not be a video.
                OssUploader.lazyHolder.value
                    .putObject(
                        objectKey,
                        videoPath,
                        tokenJson,
                        CoverUploadListener(uploadState, result, 2)
                    )
            }
            "signUrl" -> {
                if (!ExternalStorage.isMounted()) {
                    result.success("")
                    return
                }
                arguments as Map<String, Any>
                val objectKey = arguments["objectName"] as String
                val tokenJson = arguments["tokenJson"] as Map<String, Any>
                // The standard codec sends a Dart int that fits 32 bits as Integer and a larger
                // one as Long, so only values in Int range pass this cast.
                val timeInSeconds = arguments["expiredTimeInSeconds"] as Int
                OssUploader.lazyHolder.value
                    .signUrl(
                        tokenJson,
                        objectKey,
                        timeInSeconds,
                        com.talralin.flutterlocalnotifications.SignUrlCallback(result)
                    )
            }
            "putImages" -> {
                if (!ExternalStorage.isMounted()) {
                    result.success(false)
                    return
                }
                arguments as Map<String, Any>
                val objectNames = arguments["objectKeys"] as List<String>
                val localFiles = arguments["localFiles"] as List<String>
                val tokenJson = arguments["tokenJson"] as Map<String, Any>
                val imagePaths = ArrayList<String>()
                val imageKeys = ArrayList<String>()

                // Both lists are read at index i, so objectKeys must be at least as long as
                // localFiles. Each compressed copy is written under the cache directory, which
                // leaves the caller's files unchanged.
                // A file that does not resize is dropped with its key, so the keys and copies
                // uploaded stay paired by index too.
                for (i in localFiles.indices) {
                    val objectName = objectNames[i]
                    val filename = localFiles[i]
                    // For key "a/b" at index 2 this gives "$BK_IMAGE_CACHE_PATH/a/b/image2", so
                    // slashes in a key become nested cache folders.
                    val imagePath = "$BK_IMAGE_CACHE_PATH/$objectName/image$i"

                    val file = File(imagePath)
                    // mkdirs creates every missing folder on the way, which those nested keys
                    // need.
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    // Target 500 by 500 at quality 90; the result is the written path, or null,
                    // which the let below uses to skip the file.
                    var resized = ImageResizer.resize(filename, 500.0, 500.0, 90, imagePath)
                    resized?.let {
                        imagePaths.add(it)
                        imageKeys.add(objectName)
                    }
                }
                val uploadState = Ref.BooleanRef()
                // The returned tasks are kept so cancelPutObjects can stop this batch.
                putObjectTasks = OssUploader.lazyHolder.value.uploadFiles(
                    tokenJson,
                    imageKeys,
                    imagePaths,
                    CoverUploadListener(uploadState, result, 1)
                )
            }
            "getVideoInfo" -> {
                arguments as Map<String, Any>
                val videoInfo = mutableMapOf<String, Any>()
                val videoPath = arguments["videoPath"] as String
                val coverPath = arguments["coverPath"] as String
                // An empty videoPath answers an empty map.
                if (videoPath.isNotEmpty()) {
                    val metadata = TencentVideo.getVideoMetadata(videoPath) as MutableMap<String, Any>
                    // File.length gives 0 for a file that does not exist, so a missing video or
                    // cover reports size 0 rather than failing.
                    metadata["size"] = File(videoPath).length()
                    metadata["coverSize"] = File(coverPath).length()

                    videoInfo.putAll(metadata)
                }

                result.success(videoInfo)
            }
            "getVideoCover" -> {
                val arguments = methodCall.arguments as Map<String, Any>
                val videoPath = arguments["videoPath"] as String
                val coverPath = arguments["coverPath"] as String
                // Unlike the upload calls, this does not check that external storage is mounted.
                GlobalScope.launch(Dispatchers.Main) {
                    (GetVideoCoverCoroutine(videoPath, coverPath, result, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "getAudioInfo" -> {
                val arguments = methodCall.arguments as Map<String, Any>
                val audioInfo = mutableMapOf<String, Any>()
                val audioPath = arguments["audioPath"] as String
                // An empty path answers an empty map; the file is not checked to be PCM. For
                // example, a 16,000-byte file gives 16000 / 8000 / 1 / 2 = 1 second, stored as
                // 1,000,000 microseconds.
                if (audioPath.isNotEmpty()) {
                    // 8 kHz mono 16-bit PCM: bytes / sampleRate / channels / bytesPerSample, in microseconds
                    val duration = (File(audioPath).length().toFloat() / 8000 / 1 / 2 * 1000000).toLong()
                    audioInfo["size"] = File(audioPath).length()
                    audioInfo["duration"] = duration
                    audioInfo["channelCount"] = 1
                    audioInfo["sampleRate"] = 8000
                    audioInfo["bitsPerSample"] = 16
                    // 16 bits / 8 = 2 bytes per sample, times one channel.
                    audioInfo["bytesPerSample"] = 16 / 8 * 1
                }

                result.success(audioInfo)
            }
            "getImageInfo" -> {
                val arguments = methodCall.arguments as Map<String, Any>
                val imageInfo = mutableMapOf<String, Any>()
                val imagePath = arguments["imagePath"] as String
                if (imagePath.isNotEmpty()) {
                    imageInfo["size"] = File(imagePath).length()

                    val options = BitmapFactory.Options()
                    // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels
                    // are held; a file that cannot be decoded leaves them at -1.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(imagePath, options)

                    // Only the three plain rotation tags give a nonzero angle; any other
                    // orientation value, or an IOException, which is logged, gives 0.
                    fun getRotateAngle(): Float {
                        try {
                            val exif = ExifInterface(imagePath)
                            val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                            var degree = 0f
                            when (orientation) {
                                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90f
                                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180f
                                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270f
                            }
                            return degree
                        } catch (e: IOException) {
                            Log.e("imageRotation error", e.toString())
                        }

                        return 0f
                    }

                    val rotate = getRotateAngle()
                    // A 4000 by 3000 photo tagged ROTATE_90 reports width 3000 and height 4000,
                    // the size as shown after rotation.
                    if (rotate == 90f || rotate == 270f) {
                        imageInfo["width"] = options.outHeight
                        imageInfo["height"] = options.outWidth
                    } else {
                        imageInfo["width"] = options.outWidth
                        imageInfo["height"] = options.outHeight
                    }
                }

                result.success(imageInfo)
            }
            "getImage" -> {
                arguments as Map<String, Any>
                val imagePath = arguments["imagePath"] as String
                val imageKey = arguments["imageKey"] as String
                // The coroutine answers result with whatever it makes from imagePath and imageKey.
                GlobalScope.launch(Dispatchers.Main) {
                    (PrepareThumbnailCoroutine(imagePath, imageKey, result, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "getResizedImage" -> {
                arguments as Map<String, Any>
                val imagePath = arguments["imagePath"] as String
                val outputPath = arguments["outputPath"] as String
                // imageSize passes the same Int cast as expiredTimeInSeconds, so it must fit 32
                // bits.
                val imageSize = arguments["imageSize"] as Int
                GlobalScope.launch(Dispatchers.Main) {
                    (PrepareSizedThumbnailCoroutine(imagePath, imageSize, outputPath, result, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "cancelPutObjects" -> {
                // Same cancel and clear as cancelPutMedia, applied to the tasks kept by putImages.
                for (i in 0 until putObjectTasks.size) {
                    putObjectTasks.get(i)?.let { it.cancel() }
                }
                putObjectTasks.clear()

                result.success(true)
            }
            else -> {
                // Any method name not listed above is answered as not implemented.
                result.notImplemented()
            }
        }
  }

  override fun onAttachedToActivity(
      binding: ActivityPluginBinding
  ) {
    // The Dart side must use these same channel names; each attach builds new channel objects, so
    // a reattach replaces the earlier handlers.
    this.methodChannel = MethodChannel(flutterPluginBinding!!.binaryMessenger, "axisera.tech/oss")
    methodChannel?.setMethodCallHandler(this@OssPlugin)
    EventChannel(flutterPluginBinding!!.binaryMessenger, "axisera.tech/oss/oss_event").setStreamHandler(object : EventChannel.StreamHandler {
        override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
            // Only the latest sink is kept; a second listener replaces the first.
            this@OssPlugin.eventSink = events
        }

        override fun onCancel(arguments: Any?) {
        }
    })
  }

  override fun onReattachedToActivityForConfigChanges(
      binding: ActivityPluginBinding
  ) {
    // A reattach after a configuration change runs the full channel setup again.
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Shares the full detach, so the method channel is dropped until the activity comes back.
    onDetachedFromActivity()
  }

  override fun onDetachedFromActivity() {
    // Clearing the handler stops calls reaching this instance; the non-null assertion throws if no
    // attach came first.
    methodChannel!!.setMethodCallHandler(null)
    methodChannel = null
  }

  override fun onDetachedFromEngine(
      binding: FlutterPluginBinding
  ) {
    // After this, a new activity attach would throw until the engine attaches again.
    this.flutterPluginBinding = null
  }

    companion object {
        /**
         * The whole source is drawn into a width by height rectangle, so aspect ratio is not kept:
         * 1000 by 500 into 480 by 480 scales x by 0.48 and y by 0.96. Output is JPEG at quality
         * 100; the parent folder is not created, and a failed write is only printed, so the caller
         * goes on to upload.
         */
        fun saveJpeg(image: Bitmap, width: Int, height: Int, outputPath: String) {
            val scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val newCanvas = Canvas(scaled)
            newCanvas.drawBitmap(image, null, Rect(0, 0, width, height), null)
            val bytesStream = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytesStream)
            try {
                val fos = FileOutputStream(File(outputPath))
                fos.write(bytesStream.toByteArray())
                fos.flush()
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Unlike saveJpeg, this method creates the parent directories itself. PNG is lossless, so
         * the quality value of 100 has no effect.
         * An image that is missing or can't be decoded writes no file, so its upload answers false.
         */
        fun resizeImageToPng(path: String, width: Int, height: Int, outputPath: String) {
            val image = BitmapFactory.decodeFile(path)
            if (image == null) return
            val scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val newCanvas = Canvas(scaled)
            newCanvas.drawBitmap(image, null, Rect(0, 0, width, height), null)
            val bytesStream = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.PNG, 100, bytesStream)
            val file = File(outputPath)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            try {
                val fos = FileOutputStream(File(outputPath))
                fos.write(bytesStream.toByteArray())
                fos.flush()
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
