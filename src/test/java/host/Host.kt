package host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ExifInterface
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Environment
import android.os.Looper
import android.util.Size
import android.view.View
import app.upload.OssUploader
import com.axisera.tiaoyu.MainActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import standin.MediaStoreProvider
import standin.ObjectStorageServer

/** What came back for a method call: a value, an error, notImplemented, or nothing in time. */
data class Reply(
    val value: Any? = null,
    val code: String? = null,
    val message: String? = null,
    val notImplemented: Boolean = false,
    val timedOut: Boolean = false,
)

data class Event(val channel: String, val envelope: List<*>?)

/**
 * The Dart side of the app, played in process under Robolectric: it starts MainActivity, calls
 * methods on the app's channels, listens to its event channels, creates its platform views, and
 * puts the media that Android would read where Robolectric's shadows find it.
 */
class Host {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine.dartExecutor.dartSide
    val events = ConcurrentLinkedQueue<Event>()

    /** The uncaught-exception handler the app installed at its start (MainApplication's CrashHandler). */
    val crashHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // MainApplication installs the app's CrashHandler as the JVM's default handler, which ends the
        // process on any uncaught exception; a background thread's exception must not end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null)
        // Android's native class init of EGL14 sets its EGL_NO_* handles; Robolectric leaves them null,
        // and the editor's renderers start from them.
        for ((field, type) in listOf("EGL_NO_DISPLAY" to EGLDisplay::class.java, "EGL_NO_CONTEXT" to EGLContext::class.java, "EGL_NO_SURFACE" to EGLSurface::class.java)) {
            ReflectionHelpers.setStaticField(EGL14::class.java, field, ReflectionHelpers.callConstructor(type, ClassParameter.from(Long::class.javaPrimitiveType, 0L)))
        }
    }

    fun call(channel: String, method: String, args: Any? = null, timeoutMs: Long = 10_000): Reply {
        val reply = AtomicReference<Reply>()
        MethodChannel(dart, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) = reply.set(Reply(value = result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                reply.set(Reply(code = errorCode, message = errorMessage))
            override fun notImplemented() = reply.set(Reply(notImplemented = true))
        })
        pumpUntil(timeoutMs) { reply.get() != null }
        return reply.get() ?: Reply(timedOut = true)
    }

    /** Sends a message on a basic message channel with that codec and waits for the reply. */
    fun <T> message(channel: String, codec: MessageCodec<T>, message: T?, timeoutMs: Long = 10_000): T? {
        val reply = AtomicReference<Any?>(Unit)
        BasicMessageChannel(dart, channel, codec).send(message) { reply.set(it) }
        pumpUntil(timeoutMs) { reply.get() != Unit }
        @Suppress("UNCHECKED_CAST")
        return reply.get() as T?
    }

    fun listen(channel: String, args: Any? = null): Reply {
        dart.setMessageHandler(channel) { message, reply ->
            events.add(Event(channel, StandardMessageCodec.INSTANCE.decodeMessage(message) as List<*>?))
            reply.reply(null)
        }
        return call(channel, "listen", args)
    }

    /**
     * Starts the object-storage stand-in and points the app's "oss" settings (endpoint, bucket) at
     * it, with the external storage that uploads need mounted. The OSS client an earlier test made
     * names its own server, so it is dropped.
     */
    fun objectStorage(bucket: String): ObjectStorageServer {
        val server = ObjectStorageServer.start()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        activity.getSharedPreferences("oss", 0).edit().putString("endpoint", server.endpoint()).putString("bucket", bucket).commit()
        OssUploader.lazyHolder.value.client = null
        return server
    }

    /**
     * Throws an IllegalStateException with that message on a new thread, with the app's handler
     * back in place and the process's exit blocked; answers the exit status the handler asked for,
     * or -1. External storage is mounted first, as the report is written only then.
     */
    @Suppress("DEPRECATION")
    fun crash(message: String): Int {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val report = File(activity.filesDir, "exception.txt")
        val exitStatus = AtomicInteger(-1)
        val security = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                exitStatus.set(status)
                throw SecurityException("exit blocked by the host")
            }
        })
        try {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler)
            Thread({ throw IllegalStateException(message) }, "crashing").start()
            pumpUntil(10_000) { exitStatus.get() >= 0 && report.length() > 0 }
        } finally {
            System.setSecurityManager(security)
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
        return exitStatus.get()
    }

    /** Runs the main looper until condition holds or the time is up. */
    fun pumpUntil(timeoutMs: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper and moves the clock (which timers and ExoPlayer's threads go by) until condition holds or ms have passed. */
    fun runClock(ms: Long, condition: () -> Boolean = { false }) {
        var left = ms
        while (!condition() && left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            left -= 20
            Thread.sleep(5)
        }
    }

    fun createView(viewType: String, id: Int, params: Any?): PlatformView =
        activity.flutterEngine.platformViewsController.createView(viewType, id, params)

    /** Lays the view out at the given size and saves its drawing as a PNG. */
    fun snapshot(view: View, width: Int, height: Int, file: File) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Writes a JPEG of the given size, tagged with the given EXIF orientation. */
    fun makeImage(file: File, width: Int, height: Int, orientation: Int = ExifInterface.ORIENTATION_NORMAL) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 90, 160))
        canvas.drawRect(0f, 0f, width / 2f, height / 2f, Paint().apply { color = Color.YELLOW })
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
    }

    /** Writes a file of size bytes that Android's media readers take for an MP4 with these tracks. */
    fun registerVideo(file: File, width: Int, height: Int, rotation: Int, durationUs: Long, size: Int) {
        writeBytes(file, size)
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
        format.setLong(MediaFormat.KEY_DURATION, durationUs)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(16))
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation.toString())
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width.toString())
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height.toString())
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, (durationUs / 1000).toString())
    }

    /** Writes a file of size bytes that Android's media readers take for audio of this length. */
    fun registerAudio(file: File, durationMs: Long, size: Int) {
        writeBytes(file, size)
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
    }

    private fun writeBytes(file: File, size: Int) {
        file.parentFile?.mkdirs()
        file.writeBytes(ByteArray(size) { it.toByte() })
    }

    /** Adds a camera facing that way (CameraCharacteristics.LENS_FACING_*), with a flash unit or none, to the camera service. */
    fun addCamera(id: String, facing: Int, flash: Boolean) {
        val sizes = StreamConfigurationMapBuilder.newBuilder()
        for (format in 33..35) listOf(Size(1920, 1080), Size(640, 480), Size(320, 240)).forEach { sizes.addOutputSize(format, it) }
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        }
        shadowOf(activity.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
    }

    /**
     * Writes a 2 s, 10 fps, 320x240 H.263 MP4 of 20 samples and registers a decoder that passes
     * samples through, so ExoPlayer plays the file to its end.
     */
    fun makeClip(file: File) {
        val codec = "c2.test.h263.decoder"
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(codec).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setColorFormats(intArrayOf(0x7F420888))
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_H263, 320, 240)).build()).build())
        ShadowMediaCodec.addDecoder(codec, ShadowMediaCodec.CodecConfig(1024, 320 * 240 * 3 / 2) { input, output ->
            input.position(input.limit()); output.position(output.limit())
        })
        fun ints(vararg v: Int) = ByteArrayOutputStream().also { out -> DataOutputStream(out).apply { v.forEach { writeInt(it) } } }.toByteArray()
        fun box(type: String, vararg parts: ByteArray) = ints(8 + parts.sumOf { it.size }) + type.toByteArray() + parts.reduce { a, b -> a + b }
        val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        val ftyp = box("ftyp", "isom".toByteArray(), ints(512), "isommp41".toByteArray())
        fun moov(mdat: Int) = box("moov",
            box("mvhd", ints(0, 0, 0, 1000, 2000, 0x10000, 0x1000000, 0, 0), matrix, ByteArray(24), ints(2)),
            box("trak",
                box("tkhd", ints(7, 0, 0, 1, 0, 2000, 0, 0, 0, 0), matrix, ints(320 shl 16, 240 shl 16)),
                box("mdia",
                    box("mdhd", ints(0, 0, 0, 1000, 2000, 0x55c40000)),
                    box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13)),
                    box("minf", box("vmhd", ints(1, 0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
                        box("stbl",
                            box("stsd", ints(0, 1), box("s263", ints(0, 1, 0, 0, 0, 0, (320 shl 16) + 240, 0x480000, 0x480000, 0),
                                byteArrayOf(0, 1) + ByteArray(32), ints(0x18ffff), box("d263", "test".toByteArray(), byteArrayOf(0, 10, 0)))),
                            box("stts", ints(0, 1, 20, 100)), box("stsc", ints(0, 1, 1, 20, 1)),
                            box("stsz", ints(0, 16, 20)), box("stco", ints(0, 1, mdat)))))))
        file.parentFile?.mkdirs()
        file.writeBytes(ftyp + moov(ftyp.size + moov(0).size + 8) + box("mdat", ByteArray(320)))
    }
}
