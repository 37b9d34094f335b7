package host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioRecord
import android.media.ExifInterface
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import app.audio.PcmTrackManager
import app.upload.OssUploader
import app.util.screenWidth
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
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSystemClock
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
    init {
        // Each Host is a new start of the app, but the tests share one JVM: the audio plugins of an
        // earlier start are gone with its engine.
        PcmTrackManager.eventChannels.clear()
    }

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
        // Codecs that pass their input through: the decoders of the registered tracks and the AAC encoder.
        for (mime in listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_AUDIO_AMR_NB)) {
            ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output -> output.put(input) })
        }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output -> output.put(input) })
        microphone(0.0, 0)
    }

    /**
     * The microphone: every AudioRecord reads a tone of that frequency and amplitude (0 is silence)
     * at its rate and channels, as fast as real time gives it.
     */
    fun microphone(frequency: Double, amplitude: Int) {
        // Robolectric asks for the source at every read: each recorder keeps its own, and its clock.
        val sources = Collections.synchronizedMap(WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>())
        ShadowAudioRecord.setSourceProvider { record -> sources.getOrPut(record) {
            val start = System.nanoTime()
            var frames = 0L
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    val channels = record.channelCount
                    for (i in 0 until size / 2) {
                        val value = (amplitude * sin(2 * PI * frequency * (frames + i / channels) / record.sampleRate)).toInt()
                        data[offset + 2 * i] = value.toByte()
                        data[offset + 2 * i + 1] = (value shr 8).toByte()
                    }
                    frames += size / 2 / channels
                    val due = start + frames * 1_000_000_000L / record.sampleRate - System.nanoTime()
                    if (due > 0) Thread.sleep(due / 1_000_000, (due % 1_000_000).toInt())
                    return size
                }
            }
        } }
    }

    fun call(channel: String, method: String, args: Any? = null, timeoutMs: Long = 10_000): Reply {
        val reply = callLater(channel, method, args)
        pumpUntil(timeoutMs) { reply.get() != null }
        return reply.get() ?: Reply(timedOut = true)
    }

    /** Calls a method without waiting: the reply is set when it comes. */
    fun callLater(channel: String, method: String, args: Any? = null): AtomicReference<Reply> {
        val reply = AtomicReference<Reply>()
        MethodChannel(dart, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) = reply.set(Reply(value = result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                reply.set(Reply(code = errorCode, message = errorMessage))
            override fun notImplemented() = reply.set(Reply(notImplemented = true))
        })
        return reply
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
        val bitmap = draw(view, width, height)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Lays the view out at the given size and draws it, as a frame does. */
    fun draw(view: View, width: Int, height: Int): Bitmap {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * A finger on the view at (x, y): down, held holdMs while the clock moves, moved by (dx, dy) in
     * four steps, held still 300 ms, lifted. The view keeps its size (the screen's width and 600
     * high if it has none) and is drawn after each event, as frames are.
     */
    fun touch(view: View, x: Float, y: Float, dx: Float = 0f, dy: Float = 0f, holdMs: Long = 0) {
        val (width, height) = if (view.width > 0) view.width to view.height else screenWidth() to 600
        shadowOf(Looper.getMainLooper()).idle()
        draw(view, width, height)
        val down = SystemClock.uptimeMillis()
        fun event(action: Int, f: Float, waitMs: Long = 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(waitMs))
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0))
            draw(view, width, height)
        }
        event(MotionEvent.ACTION_DOWN, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        if (dx != 0f || dy != 0f) listOf(0.25f, 0.5f, 0.75f, 1f, 1f).forEachIndexed { step, f -> event(MotionEvent.ACTION_MOVE, f, if (step == 4) 300 else 20) }
        event(MotionEvent.ACTION_UP, 1f)
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); draw(view, width, height) }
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

    /**
     * Writes a file of size bytes that Android's media readers take for an MP4 of that picture: an
     * H.264 track of a frame every 40 ms, with an AAC sound track (a tone) at sound's sample rate and
     * channels if given, and with a frame of the video's size in that colour at every time if given.
     */
    fun registerVideo(file: File, width: Int, height: Int, rotation: Int, durationUs: Long, size: Int, sound: Pair<Int, Int>? = null, frame: Int? = null) {
        writeBytes(file, size)
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
        format.setLong(MediaFormat.KEY_DURATION, durationUs)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(16))
        if (sound != null) addSound(file, MediaFormat.MIMETYPE_AUDIO_AAC, sound.first, sound.second, durationUs)
        if (frame != null) ShadowMediaMetadataRetriever.addFrame(file.path, FrameRetriever.ANY_TIME,
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(frame) })
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation.toString())
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width.toString())
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height.toString())
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, (durationUs / 1000).toString())
    }

    /**
     * Writes a file of size bytes that Android's media readers take for audio of this length: a
     * tone in that format (AAC at 44.1 kHz stereo, or AMR-NB at 8 kHz mono).
     */
    fun registerAudio(file: File, durationMs: Long, size: Int, mime: String = MediaFormat.MIMETYPE_AUDIO_AAC) {
        writeBytes(file, size)
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
        if (mime == MediaFormat.MIMETYPE_AUDIO_AMR_NB) addSound(file, mime, 8000, 1, durationMs * 1000)
        else addSound(file, mime, 44100, 2, durationMs * 1000)
    }

    /** Adds a sound track of a tone to the file for Android's extractor. */
    fun addSound(file: File, mime: String, sampleRate: Int, channels: Int, durationUs: Long) {
        val format = MediaFormat.createAudioFormat(mime, sampleRate, channels).apply { setLong(MediaFormat.KEY_DURATION, durationUs) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(0))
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
