package app.export

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaFormat
import host.Host
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.audio.PcmTrackManager
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * The chat video export behind putChatVideo, and the editor's startExportVideo, whose pictures GL
 * never draws under Robolectric. With pass-through codecs the MP4 (Robolectric's muxer writes
 * the samples as they come) holds the picture's sample and the PCM as encoded.
 */
@RunWith(RobolectricTestRunner::class)
class VideoExportTest {
    private val host = Host()
    private val server = host.objectStorage("chat")
    private val files = host.activity.filesDir
    private val token = mapOf("AccessKeyId" to "id", "AccessKeySecret" to "secret", "SecurityToken" to "token", "Expiration" to "2099-01-01T00:00:00Z")
    // 8 kHz stereo PCM, 100 ms: it ends on the end of the encoder's first chunk, which keeps it.
    private val sound = ByteArray(3200) { (it % 50).toByte() }

    @After
    fun stop() = server.stop()

    /** A 1 s clip: a picture track (one 16-byte sample) and, withSound, an 8 kHz stereo AAC track. */
    private fun clip(name: String, withSound: Boolean = true) = File(files, name).also {
        host.registerVideo(it, 640, 360, 0, 1_000_000, 4096)
        if (withSound) ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 2).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }, sound)
    }

    private fun putChatVideo(video: Map<String, Any>) =
        host.call("axisera.tech/oss", "putChatVideo", mapOf("chatId" to "c1", "video" to video, "tokenJson" to token), 30_000)

    @Test
    fun putChatVideoMuxesPictureAndSoundUploadsTheMp4AndItsCoverAndCleansUp() {
        host.listen("axisera.tech/oss/oss_event")
        val clip = clip("chat.mp4")
        ShadowMediaMetadataRetriever.addFrame(clip.path, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        val reply = putChatVideo(mapOf("videoKey" to "v/1.mp4", "videoPath" to clip.path, "coverKey" to "v/1.jpg"))
        assertEquals(true, reply.value)
        host.pumpUntil(5_000) { server.keys("chat").size == 2 } // the reply comes once both uploads are done
        assertEquals(setOf("v/1.mp4", "v/1.jpg"), server.keys("chat"))
        // 25 pictures of 16 bytes and 1 s of sound (32000 bytes), the clip's PCM first, then silence.
        val mp4 = server.get("chat", "v/1.mp4")
        assertEquals(25 * 16 + 32000, mp4.size)
        assertTrue(String(mp4, Charsets.ISO_8859_1).contains(String(sound, Charsets.ISO_8859_1)))
        assertEquals(64, BitmapFactory.decodeByteArray(server.get("chat", "v/1.jpg"), 0, server.get("chat", "v/1.jpg").size).width)
        assertEquals(mapOf("chatId" to "c1", "type" to "videoUpload", "progress" to 100), host.events.last().envelope!![0])
        val pcm = { File(files.parentFile, "cache").walk().filter { it.name.endsWith(".pcm") }.map { it.name }.toList() }
        host.pumpUntil(5_000) { pcm().isEmpty() }
        assertEquals(emptyList<String>(), pcm()) // the sound's PCM is removed once the MP4 is closed
    }

    @Test
    fun aChatVideoWithoutSoundIsSentWithItsPictureAlone() {
        val clip = clip("mute.mp4", withSound = false)
        ShadowMediaMetadataRetriever.addFrame(clip.path, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        assertEquals(true, putChatVideo(mapOf("videoKey" to "v/4.mp4", "videoPath" to clip.path, "coverKey" to "v/4.jpg")).value)
        host.pumpUntil(5_000) { server.keys("chat").size == 2 }
        assertEquals(setOf("v/4.mp4", "v/4.jpg"), server.keys("chat"))
        assertEquals(25 * 16, server.get("chat", "v/4.mp4").size) // the picture's samples alone
    }

    @Test
    fun aChatVideoWithoutAPictureOrFileIsRefusedWithAToastAndNothingIsUploaded() {
        val voice = File(files, "voice.m4a").also { it.writeBytes(sound) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(voice.path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 2), sound)
        assertEquals(false, putChatVideo(mapOf("videoKey" to "v/2.mp4", "videoPath" to voice.path)).value)
        assertEquals("文件中没有视频", ShadowToast.getTextOfLatestToast())
        assertEquals(false, putChatVideo(mapOf("videoKey" to "v/3.mp4", "videoPath" to File(files, "gone.mp4").path)).value)
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(emptySet<String>(), server.keys("chat"))
    }

    @Test
    fun startExportVideoMixesTheClipsSoundAndMusicIntoTheExportFileWithProgressTo100() {
        val paths = listOf(clip("a.mp4").path, clip("b.mp4").path)
        host.createView("axisera.tech/flutter_video", 1, mapOf("paths" to paths, "ratioX" to 16, "ratioY" to 9, "canvasWidth" to 360.0, "canvasHeight" to 202.0))
        host.listen("axisera.tech/video_view_event_1")
        // 0.3 s of music from 0.5 s on the timeline.
        val music = ByteArray(9600) { (it % 7 + 1).toByte() }
        val song = File(files, "song.m4a").also { it.writeBytes(music) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 2).apply { setLong(MediaFormat.KEY_DURATION, 300_000) }, music)
        host.call("axisera.tech/flutter_video_1", "addElement", mapOf("element" to
            mapOf("id" to "m", "type" to 0, "audioPath" to song.path, "start" to 500_000, "cutDuration" to 300_000, "volume" to 1.0, "row" to 0)))
        // 0.1 s from 50.1 ms of a 0.2 s tune, at 1.2501 s: both offsets fall inside a frame and a chunk.
        val tune = ByteArray(6400) { (it % 4 + 10).toByte() }
        val tuneFile = File(files, "tune.m4a").also { it.writeBytes(tune) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(tuneFile.path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 2).apply { setLong(MediaFormat.KEY_DURATION, 200_000) }, tune)
        host.call("axisera.tech/flutter_video_1", "addElement", mapOf("element" to
            mapOf("id" to "t", "type" to 0, "audioPath" to tuneFile.path, "start" to 1_250_100, "cutStart" to 50_100, "cutDuration" to 100_000, "volume" to 1.0, "row" to 1)))
        host.pumpUntil(5000) { PcmTrackManager.instance.videoPcmTracks.size == 2 && PcmTrackManager.instance.audioPcmTracks.size == 2 }
        val out = File(files, "export.mp4")
        val reply = host.call("axisera.tech/flutter_video_1", "startExportVideo",
            mapOf("exportVideoPath" to out.path, "fastStartVideoPath" to File(files, "fast.mp4").path, "exportCoverPath" to File(files, "cover.jpg").path))
        assertEquals(true, reply.value)
        val progress = { host.events.mapNotNull { (it.envelope!![0] as Map<*, *>)["state"] as Int? } }
        host.pumpUntil(20_000) { 100 in progress() }
        host.call("axisera.tech/flutter_video_1", "deleteElement", mapOf("elementId" to "m"))
        host.call("axisera.tech/flutter_video_1", "deleteElement", mapOf("elementId" to "t"))
        host.call("axisera.tech/flutter_video_1", "release")
        // Robolectric's muxer writes the samples as they come: the mix of 2 s (8 kHz stereo), each
        // clip's sound and the music at its place, the tune from its cut start's frame at its start's
        // frame (byte 40000).
        val mix = out.readBytes()
        assertEquals(64000, mix.size)
        assertArrayEquals(sound + ByteArray(12800) + music + ByteArray(6400) + sound + ByteArray(4800) + tune.copyOfRange(1600, 4800) + ByteArray(20800), mix)
        // Progress follows each clip's place on the timeline: it rises across both, and ends at 100
        // once the file is closed.
        assertEquals(progress().sorted(), progress())
        assertTrue(progress().dropLast(1).last() > 90)
        assertEquals(100, progress().last())
    }
}
