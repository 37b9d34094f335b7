package host

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.view.Surface
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSurfaceTexture
import org.robolectric.util.ReflectionHelpers

/*
 * What Robolectric's media shadows lack for the app's jobs, set up for every test and the driver
 * (robolectric.properties names these shadows).
 */

/**
 * Robolectric's extractor with timed samples and an end of stream. A picture track gives a sample
 * every 40 ms up to its duration (a key frame every tenth), each its registered bytes or 16 bytes.
 * A sound track gives its registered bytes or, without them, a 440 Hz tone of its duration, in
 * samples of 100 ms of 16-bit PCM at its rate and channels (less where the buffer is smaller).
 */
@Implements(MediaExtractor::class)
class TimedExtractor : ShadowMediaExtractor() {
    private var data = ByteArray(0)
    private var audio = false
    private var sample = 0
    private var count = 0
    private var position = 0L
    private var length = 0L
    private var bytesPerSecond = 1L
    private var channels = 1
    private var lastRead = 0

    @Implementation
    override fun selectTrack(index: Int) {
        super.selectTrack(index)
        val format = getTrackFormat(index)
        data = ReflectionHelpers.getField(ReflectionHelpers.getField<List<Any>>(this, "tracks")[index], "sampleData")
        val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
        audio = format.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/")
        sample = 0
        position = 0
        if (audio) {
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            bytesPerSecond = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * channels * 2L
            length = if (data.isNotEmpty()) data.size.toLong() else durationUs * bytesPerSecond / 1_000_000 / (2 * channels) * (2 * channels)
        } else {
            count = (durationUs / 40_000).toInt()
        }
    }

    @Implementation
    override fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        if (!audio) return if (sample < count) (data.takeIf { it.isNotEmpty() } ?: ByteArray(16)).also { buffer.put(it) }.size else -1
        if (position >= length) return -1
        lastRead = min(min(bytesPerSecond / 10, length - position), buffer.remaining().toLong()).toInt()
        for (i in 0 until lastRead) buffer.put(if (data.isNotEmpty()) data[(position + i).toInt()] else tone(position + i))
        return lastRead
    }

    /** Byte at of a 440 Hz tone at a tenth of full scale, the same on every channel. */
    private fun tone(at: Long): Byte {
        val frame = at / 2 / channels
        val value = (3277 * sin(2 * PI * 440 * frame * channels * 2 / bytesPerSecond)).toInt()
        return (if (at % 2 == 0L) value else value shr 8).toByte()
    }

    @Implementation
    override fun advance(): Boolean {
        if (!audio) return ++sample < count
        position += lastRead
        return position < length
    }

    @Implementation
    protected fun getSampleTime(): Long = when {
        audio -> if (position < length) position * 1_000_000 / bytesPerSecond else -1
        else -> if (sample < count) sample * 40_000L else -1
    }

    @Implementation
    protected fun getSampleFlags(): Int = when {
        audio -> if (position < length) MediaExtractor.SAMPLE_FLAG_SYNC else -1
        else -> if (sample < count) (if (sample % 10 == 0) MediaExtractor.SAMPLE_FLAG_SYNC else 0) else -1
    }

    /** Goes to the key frame at or before timeUs, as SEEK_TO_PREVIOUS_SYNC does. */
    @Implementation
    protected fun seekTo(timeUs: Long, mode: Int) {
        sample = (timeUs / 40_000).toInt() / 10 * 10
        position = min(timeUs * bytesPerSecond / 1_000_000 / (2 * channels) * (2 * channels), length)
    }
}

/**
 * Robolectric's retriever, where a frame registered at ANY_TIME stands for every time of its file
 * (Host.registerVideo's frame), scaled when a scaled frame is asked for.
 */
@Implements(MediaMetadataRetriever::class)
class FrameRetriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? =
        super.getFrameAtTime(timeUs, option) ?: super.getFrameAtTime(ANY_TIME, option)

    @Implementation
    override fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int): Bitmap? =
        super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight)
            ?: super.getFrameAtTime(ANY_TIME, option)?.let { Bitmap.createScaledBitmap(it, dstWidth, dstHeight, true) }

    companion object {
        const val ANY_TIME = Long.MIN_VALUE
    }
}

/**
 * Robolectric's codecs, where an encoder also makes the input surface that Android's native code
 * makes (Robolectric answers null): a Surface of a SurfaceTexture. GL draws nothing into it, so a
 * video encoder fed that way gives its output format and no pictures. A decoder that renders a
 * picture into a SurfaceTexture's Surface tells the SurfaceTexture a frame is there, as on a device.
 */
@Implements(MediaCodec::class)
class EncoderSurfaceCodec : ShadowMediaCodec() {
    private var output: Surface? = null

    @Implementation
    protected fun createInputSurface(): Surface = Surface(SurfaceTexture(0))

    @Implementation(minSdk = 27)
    override fun native_configure(keys: Array<String>?, values: Array<Any>?, surface: Surface?, crypto: MediaCrypto?,
                                  @ClassName("android.os.IHwBinder") descramblerBinder: Any?, flags: Int) {
        output = surface
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags)
    }

    @Implementation
    override fun releaseOutputBuffer(index: Int, render: Boolean) {
        val picture = ReflectionHelpers.getField<Array<MediaCodec.BufferInfo>>(this, "outputBufferInfos")[index].size > 0
        super.releaseOutputBuffer(index, render)
        val texture = output?.let { FrameTexture.made[ReflectionHelpers.getField<String>(it, "mName")] }
        if (render && picture && texture != null) ReflectionHelpers.callStaticMethod<Unit>(SurfaceTexture::class.java,
            "postEventFromNative", ReflectionHelpers.ClassParameter(WeakReference::class.java, texture))
    }
}

/** Robolectric's SurfaceTexture, each kept under its name, which a Surface made of it carries. */
@Implements(SurfaceTexture::class)
class FrameTexture : ShadowSurfaceTexture() {
    @Implementation
    protected fun nativeInit(isDetached: Boolean, texName: Int, singleBufferMode: Boolean, weakSelf: WeakReference<SurfaceTexture>) {
        made[weakSelf.get().toString()] = weakSelf
    }

    companion object {
        val made = java.util.concurrent.ConcurrentHashMap<String, WeakReference<SurfaceTexture>>()
    }
}
