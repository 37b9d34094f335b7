/*
 * Calls the voice recorder's channel the way Dart does, under Robolectric, and checks what reaches
 * the event stream and the disk. The tests cover volume and time events for each read, keeping or
 * deleting the PCM on stop, a spectrum recording whose answer waits for the stop, pcmInfo's
 * figures taken from the file size, exportAudio's copy, and decodeAmr through a shadow decoder.
 * JUnit makes a new instance for each test, so each one gets its own Host with the tone set in
 * init.
 */
package app.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaFormat
import host.Host
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import recorder.SpectrumCache

/** The voice recorder's channel, called as Dart calls it; the microphone hears a 500 Hz tone. */
@RunWith(RobolectricTestRunner::class)
class AudioPluginTest {
    private val host = Host()
    private val files = host.activity.filesDir

    init {
        // A sine's mean |sample| is 2 / π of its amplitude: this one's is 3277, a tenth of full scale.
        host.microphone(500.0, 5147)
    }

    private fun audio(method: String, args: Any? = null) = host.call("axisera.tech/audio", method, args)

    @Test
    fun aRecordingSendsVolumeAndTimeForEachReadAndStopKeepsThePcm() {
        // Listening starts before the recording, so no event of it is missed.
        host.listen("axisera.tech/audio/audio_event")
        val pcm = File(files, "voice.pcm")
        assertEquals(true, audio("startRecord", mapOf("path" to pcm.path)).value)
        // Waits until at least five reads have sent their events.
        host.pumpUntil(10_000) { host.events.size >= 5 }
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to true)).value)
        // The condition never holds, so the whole 200 is pumped and events sent after the stop
        // answer are counted too.
        host.pumpUntil(200) { false }
        // The bytes of one read at 16000 Hz mono 16-bit.
        val buffer = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val events = host.events.map { it.envelope!![0] as Map<*, *> }
        // 16000 samples of 2 bytes make 32000 bytes a second, so event i's time is i reads in
        // microseconds; a 1280-byte read, for example, would be 40000.
        assertEquals((1..events.size).map { it * buffer * 1_000_000L / 32000 }, events.map { it["recordTime"] })
        events.forEach { assertEquals(50.0, it["volume"] as Double, 0.5) } // mean |sample| 3277 of 32767, times 500
        // The file holds exactly one read for each event.
        assertEquals(events.size * buffer.toLong(), pcm.length())
    }

    @Test
    fun cancelDeletesTheRecordingAndAStopWithoutARecordingStillAnswers() {
        val pcm = File(files, "cancel.pcm")
        assertEquals(true, audio("startRecord", mapOf("path" to pcm.path)).value)
        // Waits for the first bytes, so the cancel comes while the recording runs.
        host.pumpUntil(10_000) { pcm.length() > 0 }
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to false)).value)
        assertFalse(pcm.exists())
        // A second stop, with nothing recording, still answers true.
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to false)).value)
    }

    @Test
    fun aSpectrumRecordingAnswersOnlyOnceStoppedWithOneSpectrumPerRead() {
        val pcm = File(files, "spectrum.pcm")
        // callLater is used because this call is answered only when the recording stops.
        val started = host.callLater("axisera.tech/audio", "startSpectrumRecord", mapOf("path" to pcm.path))
        host.pumpUntil(10_000) { pcm.length() > 0 }
        assertNull(started.get())
        assertEquals(true, audio("stopRecord", mapOf("path" to pcm.path, "keepFile" to true)).value)
        host.pumpUntil(10_000) { started.get() != null }
        assertEquals(true, started.get().value)
        val spectra = SpectrumCache.instance.spectrums[pcm.path]!!
        assertTrue(spectra.isNotEmpty() && spectra.all { it > 0.0 })
        // A stereo read at 8000 Hz is this buffer, so length equal to count times buffer means one
        // spectrum value for each read.
        assertEquals(spectra.size * AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT).toLong(), pcm.length())
    }

    @Test
    fun pcmInfoTakesTheDurationFromTheSizeAtTheGivenRateAndExportCopiesIntoMusic() {
        val pcm = File(files, "info.pcm")
        val bytes = ByteArray(64000) { it.toByte() }
        pcm.writeBytes(bytes)
        // The duration is 64000 / (rate × 2) seconds in microseconds: 16000 gives 2 s, and 8000
        // gives 4 s.
        for ((rate, duration) in listOf(16000 to 2_000_000L, 8000 to 4_000_000L)) assertEquals(
            mapOf("size" to 64000L, "duration" to duration, "channelCount" to 1, "sampleRate" to rate, "bitsPerSample" to 16, "bytesPerSample" to 2),
            audio("pcmInfo", mapOf("path" to pcm.path, "sampleRate" to rate)).value,
        )
        val path = audio("exportAudio", mapOf("path" to pcm.path)).value as String
        assertTrue(path, path.contains("/Music/Recorder/audio") && path.endsWith(".mp3"))
        // The .mp3 file holds the PCM bytes unchanged.
        assertArrayEquals(bytes, File(path).readBytes())
    }

    @Test
    fun decodeAmrWritesWhatTheDecoderGives() {
        val amr = File(files, "voice.amr")
        // The 320 bytes are ten inputs of 32, the input size given to CodecConfig.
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
        // Each input byte becomes five 2-byte samples, so 320 bytes become 3200.
        assertEquals(frames.size * 10, out.size)
        // Byte 37 is the high byte of the first little-endian sample it yields, at 37 × 10 + 1 =
        // 371.
        assertEquals(frames[37], out[37 * 10 + 1])
        // An AMR file that does not exist is answered with the same empty list.
        assertEquals(emptyList<Any>(), audio("decodeAmr", mapOf("amrPath" to File(files, "gone.amr").path, "pcmPath" to pcm.path)).value)
    }
}
