/*
 * Answers calls on one Flutter method channel with native media work: reading image, audio and
 * video sizes and durations, describing the device, and saving images or videos into the system
 * gallery. The channel exists only while an activity is attached and is built from the binding
 * kept at engine attach, so onAttachedToEngine must run before onAttachedToActivity. onMethodCall
 * dispatches each call by name and answers through the MethodChannel.Result. The two gallery saves
 * reply later from coroutines on the main dispatcher, and every other call replies before
 * returning.
 */
package app.audio

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.axisera.tiaoyu.MainApplication
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MediaPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Held from engine attach until engine detach, and the channel is built from its messenger.
     */
    var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    var channel: MethodChannel? = null
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        channel = MethodChannel(pluginBinding!!.binaryMessenger, "axisera.tech/common")
            .also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromActivity() {
        // Unregisters this handler so calls stop arriving while no activity is attached, and the
        // next attach builds a new channel.
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // A configuration change takes the same path as a fresh attach and creates a new channel.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = binding
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getImageInfo" -> {
                val path = call.argument<String>("path")!!
                val options = BitmapFactory.Options()
                // The first pass reads only the bounds into options, which gives the width without
                // loading pixels.
                options.inJustDecodeBounds = true
                var bitmap = BitmapFactory.decodeFile(path, options)
                val imageWidth = options.outWidth
                options.inJustDecodeBounds = false
                // Sampling brings the decoded width down toward 500 pixels, so a 1200-pixel-wide
                // file gives ratio 2.4 and sample size 3.
                val ratio = imageWidth.toDouble() / 500
                options.inSampleSize = ceil(ratio).toInt()
                bitmap = BitmapFactory.decodeFile(path, options)
                bitmap.setHasAlpha(true)
                val matrix = Matrix()
                var rotate = 0f
                try {
                    // Only the three rotate orientations give a non-zero angle. Mirrored values, a
                    // file without the tag and a read error, which is logged, all leave 0.
                    val exifInterface = ExifInterface(path)
                    val orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                    rotate = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90F
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180F
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270F
                        else -> 0F
                    }
                } catch (ex: IOException) {
                    Log.e("imageRotation error", ex.toString())
                }
                matrix.setRotate(rotate)
                // The rotation is applied to the pixels with filtering, so the PNG sent back is
                // upright and its width and height are the rotated ones.
                val rotatedBitmap =
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                val outputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument doesn't change the output. Alpha was
                // enabled above so transparency is kept.
                rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                val byteArray = outputStream.toByteArray()
                rotatedBitmap.recycle()
                val data = mapOf(
                    "width" to rotatedBitmap.width,
                    "height" to rotatedBitmap.height,
                    "byteArray" to byteArray
                )
                result.success(data)
            }
            "getImageSize" -> {
                val path = call.argument<String>("path")!!
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // Only bounds are decoded, so no pixels are loaded and outWidth and outHeight are
                // the stored sizes.
                BitmapFactory.decodeFile(path, options)
                var rotate = 0f
                try {
                    val exifInterface = ExifInterface(path)
                    val orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                    rotate = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90F
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180F
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270F
                        else -> 0F
                    }
                } catch (ex: IOException) {
                    Log.e("imageRotation error", ex.toString())
                }
                // For 90 or 270 degrees the sides are swapped to give the size as displayed, so a
                // 4000×3000 file tagged ROTATE_90 reports width 3000 and height 4000.
                val data =
                    if (rotate == 90F || rotate == 270F) mapOf(
                        "width" to options.outHeight,
                        "height" to options.outWidth
                    ) else mapOf(
                        "width" to options.outWidth,
                        "height" to options.outHeight
                    )
                result.success(data)
            }
            "audioInfo" -> {
                val arguments = call.arguments as Map<*, *>
                val path = arguments["path"] as String
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(path)
                    // Duration comes back as milliseconds in a string. A file with no duration entry
                    // throws on the null assertion; the retriever is released either way.
                    val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                        .toInt()
                    // The size is the file length in bytes, which is 0 for a file that isn't
                    // there.
                    val data = mapOf(
                        "duration" to duration,
                        "size" to File(path).length()
                    )
                    result.success(data)
                } finally {
                    retriever.release()
                }
            }
            "videoInfo" -> {
                val arguments = call.arguments as Map<*, *>
                val path = arguments["path"] as String
                val extractor = MediaExtractor()
                val retriever = MediaMetadataRetriever()
                // Both are released however the reading ends.
                try {
                    extractor.setDataSource(path)
                    var trackIndex = -1
                    // Uses the first track whose MIME type starts with video/.
                    for (i in 0 until extractor.trackCount) {
                        val format = extractor.getTrackFormat(i)
                        val mime = format.getString(MediaFormat.KEY_MIME)
                        if (mime!!.startsWith("video/")) {
                            trackIndex = i
                            break
                        }
                    }
                    extractor.selectTrack(trackIndex)
                    val format = extractor.getTrackFormat(trackIndex)
                    val retWidth = format.getInteger(MediaFormat.KEY_WIDTH)
                    val retHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
                    // MediaFormat gives this duration in microseconds, unlike the milliseconds
                    // that audioInfo reports.
                    val duration = format.getLong(MediaFormat.KEY_DURATION)
                    retriever.setDataSource(path)
                    // The rotation in degrees comes from the container metadata as a string.
                    val rotation =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!
                            .toInt()
                    // A 90 or 270 degree rotation swaps the coded sides, so a 1920×1080 track with
                    // rotation 90 reports width 1080 and height 1920.
                    val finalWidth = if (rotation % 180 == 0) retWidth else retHeight
                    val finalHeight = if (rotation % 180 == 0) retHeight else retWidth
                    val data = mapOf(
                        "width" to finalWidth,
                        "height" to finalHeight,
                        "rotation" to rotation,
                        "duration" to duration,
                        "size" to File(path).length()
                    )
                    result.success(data)
                } finally {
                    extractor.release()
                    retriever.release()
                }
            }
            "deviceInfo" -> {
                // One string of labelled fields for model, brand, hardware, manufacturer, release
                // name and SDK level, joined by commas.
                val data =
                    "设备型号:${android.os.Build.MODEL},设备品牌:${android.os.Build.BRAND},硬件名称:${android.os.Build.HARDWARE}," +
                            "硬件制造商:${android.os.Build.MANUFACTURER},系统版本:${android.os.Build.VERSION.RELEASE},系统版本号:${Build.VERSION.SDK_INT}"
                result.success(data)
            }
            "saveImageToGallery" -> {
                val path = call.argument<String>("path")!!
                // The method returns at once and the reply is sent later from the coroutine.
                // A file that can't be opened or copied is answered false; both streams are closed.
                GlobalScope.launch(Dispatchers.Main) {
                    val inputStream = try {
                        File(path).inputStream()
                    } catch (e: FileNotFoundException) {
                        result.success(false)
                        return@launch
                    }
                    // The display name is the last segment of the path.
                    val name = path.split('/').last()
                    // The MIME type is the image's format as the decoder reads it, e.g. image/jpeg.
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(path, bounds)
                    val contentValues = ContentValues()
                    contentValues.put(
                        MediaStore.Images.Media.DISPLAY_NAME,
                        name
                    )
                    contentValues.put(
                        MediaStore.Images.Media.MIME_TYPE,
                        bounds.outMimeType
                    )
                    // Places the new entry under the DCIM folder of shared storage.
                    contentValues.put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM
                    )
                    // A null URI means no row was created, and that is answered false below.
                    val insertUri = MainApplication.appContext.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )
                    try {
                        if (insertUri != null) {
                            val outputStream: OutputStream? =
                                MainApplication.appContext.contentResolver.openOutputStream(insertUri)
                            try {
                                val buffer = ByteArray(16384)
                                var count: Int
                                // Copies in 16 KB blocks until read reports the end of the file.
                                while ((inputStream.read(buffer).also { count = it }) > 0) {
                                    outputStream?.write(buffer, 0, count)
                                }
                                outputStream?.flush()
                            } finally {
                                outputStream?.close()
                            }
                            inputStream.channel.position(0)
                            result.success(true)
                        } else {
                            result.success(false)
                        }
                    } catch (e: Exception) {
                        // Any exception while writing is printed and answered false, and the
                        // finally below still closes the input.
                        e.printStackTrace()
                        result.success(false)
                    } finally {
                        inputStream.close()
                    }
                }
            }
            "saveVideoToGallery" -> {
                val path = call.argument<String>("path")!!
                // StartSaveVideoCoroutine runs as a suspend block in this coroutine's scope and
                // gets the result object and path. No reply is sent from this branch itself.
                GlobalScope.launch(Dispatchers.Main) {
                    (StartSaveVideoCoroutine(result, path, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            "insertFileToMediaStore" -> {
                // This branch answers before returning, unlike the two save calls. An image goes
                // through insertImage with the file at path, and any media_type other than image
                // is treated as a video.
                val path = call.argument<String>("path")!!
                val type = call.argument<String>("media_type")!!
                var inserted: Boolean
                val name = path.split('/').last()
                if (type == "image") {
                    inserted = try {
                        // 在系统图库中保存图像的所需参数
                        MediaStore.Images.Media.insertImage(
                            MainApplication.appContext.contentResolver,
                            path,
                            name,
                            null
                        ) != null
                    } catch (e: FileNotFoundException) {
                        false
                    }
                } else {
                    inserted = try {
                        // 在系统图库中保存视频所需的参数
                        val values = ContentValues(3)
                        values.put(MediaStore.Video.Media.TITLE, name)
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                        val resolver: ContentResolver =
                            MainApplication.appContext.contentResolver
                        values.put(MediaStore.Video.Media.DATA, path)
                        // True means a row was inserted.
                        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) != null
                    } catch (_: FileNotFoundException) {
                        false
                    }
                }
                result.success(inserted)
            }
            else -> result.notImplemented()
        }
    }
}
