package app.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaFormat
import host.Host
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import recorder.SpectrumCache

/** The voice recorder's channel, called as Dart calls it; the microphone gives `chunks` reads of a tone. */
@RunWith(RobolectricTestRunner::class)
class AudioPluginTest {
    private val chunks = 5
    private val reads = AtomicInteger()

    init {
        // Each read fills the buffer with a square wave of a tenth of full scale (sign flips every 8
        // frames); past `chunks` reads the microphone has nothing.
        ShadowAudioRecord.setSourceProvider { _ ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    if (reads.get() >= chunks) return Thread.sleep(1).let { AudioRecord.ERROR_INVALID_OPERATION }
                    for (i in 0 until size / 2) {
                        val v = if (i / 16 % 2 == 0) 3277 else -3277
                        data[offset + 2 * i] = v.toByte()
                        data[offset + 2 * i + 1] = (v shr 8).toByte()
                    }
                    reads.incrementAndGet()
                    return size
                }
            }
        }
    }

    private val host = Host()
    private val files = host.activity.filesDir

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    private fun audio(method: String, args: Any? = null) = host.call("axisera.tech/audio", method, args)

    @Test
    fun aRecordingSendsVolumeAndTimeForEachReadAndStopKeepsThePcm() {
        host.listen("axisera.tech/audio/audio_event")
        val pcm = File(files, "voice.pcm")
        assertEquals(true, audio("startRecord", mapOf("path" to pcm.path)).value)
        host.pumpUntil(10_000) { host.events.size >= chunks }
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to true)).value)
        val buffer = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val events = host.events.map { it.envelope!![0] as Map<*, *> }
        assertEquals((1..chunks).map { it * buffer * 1_000_000L / 32000 }, events.map { it["recordTime"] })
        events.forEach { assertEquals(50.0, it["volume"] as Double, 0.01) } // mean |sample| 3277 of 32767, times 500
        assertEquals(chunks * buffer.toLong(), pcm.length())
    }

    @Test
    fun cancelDeletesTheRecordingAndAStopWithoutARecordingStillAnswers() {
        val pcm = File(files, "cancel.pcm")
        assertEquals(true, audio("startRecord", mapOf("path" to pcm.path)).value)
        host.pumpUntil(10_000) { reads.get() >= chunks }
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to false)).value)
        assertFalse(pcm.exists())
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to false)).value)
    }

    @Test
    fun aSpectrumRecordingAnswersOnlyOnceStoppedWithOneSpectrumPerRead() {
        val pcm = File(files, "spectrum.pcm")
        val started = AtomicReference<Any?>()
        MethodChannel(host.activity.flutterEngine.dartExecutor.dartSide, "axisera.tech/audio").invokeMethod("startSpectrumRecord", mapOf("path" to pcm.path), object : MethodChannel.Result {
            override fun success(result: Any?) = started.set(result)
            override fun error(code: String, message: String?, details: Any?) = started.set(code)
            override fun notImplemented() = started.set("notImplemented")
        })
        host.pumpUntil(10_000) { reads.get() >= chunks }
        assertNull(started.get())
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to true)).value)
        host.pumpUntil(10_000) { started.get() != null }
        assertEquals(true, started.get())
        val spectra = SpectrumCache.instance.spectrums[pcm.path]!!
        assertEquals(chunks, spectra.size)
        assertTrue(spectra.all { it > 0.0 })
        assertEquals(chunks * AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT).toLong(), pcm.length())
    }

    @Test
    fun pcmInfoTakesTheDurationFromTheSizeAtTheGivenRateAndExportCopiesIntoMusic() {
        val pcm = File(files, "info.pcm")
        val bytes = ByteArray(64000) { it.toByte() }
        pcm.writeBytes(bytes)
        for ((rate, duration) in listOf(16000 to 2_000_000L, 8000 to 4_000_000L)) assertEquals(
            mapOf("size" to 64000L, "duration" to duration, "channelCount" to 1, "sampleRate" to rate, "bitsPerSample" to 16, "bytesPerSample" to 2),
            audio("pcmInfo", mapOf("path" to pcm.path, "sampleRate" to rate)).value,
        )
        val path = audio("exportAudio", mapOf("path" to pcm.path)).value as String
        assertTrue(path, path.contains("/Music/Recorder/audio") && path.endsWith(".mp3"))
        assertArrayEquals(bytes, File(path).readBytes())
    }

    @Test
    fun decodeAmrWritesWhatTheDecoderGives() {
        val amr = File(files, "voice.amr")
        val frames = ByteArray(32 * 10) { (it % 100).toByte() }
        amr.writeBytes(frames)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(amr.path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1), frames)
        // A stand-in decoder: each byte b gives five samples b * 256.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, ShadowMediaCodec.CodecConfig(32, 320) { input, output ->
            while (input.hasRemaining()) input.get().let { b -> repeat(5) { output.put(0); output.put(b) } }
        })
        val pcm = File(files, "voice-decoded.pcm")
        assertEquals(emptyList<Any>(), audio("decodeAmr", mapOf("amrPath" to amr.path, "pcmPath" to pcm.path)).value)
        val out = pcm.readBytes()
        assertEquals(frames.size * 10, out.size)
        assertEquals(frames[37], out[37 * 10 + 1])
        assertEquals(emptyList<Any>(), audio("decodeAmr", mapOf("amrPath" to File(files, "gone.amr").path, "pcmPath" to pcm.path)).value)
    }
}
