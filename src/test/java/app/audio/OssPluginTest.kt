/*
 * Uploads through the OSS channel to the object-storage server that Host runs for BUCKET, then
 * reads back what landed to check keys, bytes and decoded widths. Uploads finish asynchronously,
 * so stored and progress pump the host for up to 10 s until the expected keys or a final 100
 * progress event appear. The server is stopped after each test. Progress events reach host.events
 * only after a test listens on the oss_event channel, so tests that check progress call
 * host.listen first.
 */
package app.audio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaFormat
import android.os.Environment
import host.Host
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The OSS uploads, called as Dart calls them, stored by the object-storage stand-in. */
@RunWith(RobolectricTestRunner::class)
class OssPluginTest {
    private val host = Host()
    private val server = host.objectStorage(BUCKET)
    private val files = host.activity.filesDir
    /**
     * Credentials in the form the plugin reads from tokenJson; signUrl puts SecurityToken and
     * AccessKeyId into the URL.
     */
    private val token = mapOf("AccessKeyId" to "id", "AccessKeySecret" to "key", "SecurityToken" to "sts", "Expiration" to "2099-01-01T00:00:00Z")
    /**
     * A 2000x1000 JPEG is built as each instance is constructed, so every test starts with it.
     */
    private val photo = File(files, "photo.jpg").also { host.makeImage(it, 2000, 1000) }

    @After
    fun stop() = server.stop()

    private fun oss(method: String, args: Map<String, Any>) = host.call("axisera.tech/oss", method, args).value

    /**
     * Waits until every key is present, then returns the stored bytes in the order the keys were
     * given.
     */
    private fun stored(vararg keys: String): List<ByteArray> {
        host.pumpUntil(10_000) { server.keys(BUCKET).containsAll(keys.toList()) }
        return keys.map { server.get(BUCKET, it)!! }
    }

    private fun widths(vararg keys: String) = stored(*keys).map { BitmapFactory.decodeByteArray(it, 0, it.size).width }

    /** The progress events of that type, once the last one says 100. */
    private fun progress(type: String): List<Map<*, *>> {
        // The event map sits at index 0 of each envelope; events is a lambda so every check
        // re-reads the events that arrived while pumping.
        val events = { host.events.map { it.envelope!![0] as Map<*, *> }.filter { it["type"] == type } }
        host.pumpUntil(10_000) { events().lastOrNull()?.get("progress") == 100 }
        // Asserts the last value again in case the wait ran out before 100 arrived.
        return events().also { assertEquals(100, it.last()["progress"]) }
    }

    @Test
    fun putChatImageStoresThreeSizesAndReportsProgressForTheChat() {
        host.listen("axisera.tech/oss/oss_event")
        assertEquals(true, oss("putChatImage", mapOf("objectName" to "chat/1", "imagePath" to photo.path, "tokenJson" to token, "chatId" to "c1")))
        // The 2000-wide photo is stored three times: large at 1000, medium at 200 and thumbnail at
        // 100 wide.
        assertEquals(listOf(1000, 200, 100), widths("chat/1/large", "chat/1/medium", "chat/1/thumbnail"))
        assertTrue(progress("imageUpload").all { it["chatId"] == "c1" })
    }

    @Test
    fun withoutMountedStorageNothingIsUploaded() {
        // With external storage unmounted, putImage answers false, signUrl answers an empty
        // string, and nothing reaches the bucket.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        assertEquals(false, oss("putImage", mapOf("objectName" to "a", "imagePath" to photo.path, "tokenJson" to token)))
        assertEquals("", oss("signUrl", mapOf("objectName" to "b", "tokenJson" to token, "expiredTimeInSeconds" to 60)))
        assertTrue(server.keys(BUCKET).isEmpty())
    }

    @Test
    fun putObjectStoresTheFilePutImagesCopiesAndSignUrlSignsTheKey() {
        assertEquals(true, oss("putObject", mapOf("objectName" to "raw", "path" to photo.path, "tokenJson" to token)))
        // putObject stores the file byte for byte under the object name.
        assertArrayEquals(photo.readBytes(), server.get(BUCKET, "raw"))
        val text = File(files, "note.txt").also { it.writeText("no image") }
        // The middle entry is a text file that cannot be decoded as an image, yet the batch still
        // answers true.
        assertEquals(true, oss("putImages", mapOf("objectKeys" to listOf("i/0", "i/1", "i/2"), "localFiles" to listOf(photo.path, text.path, photo.path), "tokenJson" to token)))
        // Each photo sent through putImages is stored 500 wide.
        assertEquals(listOf(500, 500), widths("i/0", "i/2"))
        assertEquals(setOf("raw", "i/0", "i/2"), server.keys(BUCKET)) // the text file is dropped with its key
        // Cancelling with no batch running still answers true.
        assertEquals(true, oss("cancelPutObjects", emptyMap()))
        val url = oss("signUrl", mapOf("objectName" to "raw", "tokenJson" to token, "expiredTimeInSeconds" to 60)) as String
        // The URL is the server endpoint, then the bucket and key, with the STS token and the
        // access key id as query parameters.
        assertTrue(url, url.startsWith("${server.endpoint()}/$BUCKET/raw?") && url.contains("security-token=sts") && url.contains("OSSAccessKeyId=id"))
    }

    @Test
    fun putSquareBytesImageStretchesToThreeSquares() {
        // putSquareBytesImage takes encoded bytes rather than a path, and the 2000x1000 source
        // comes out as squares 480, 160 and 80 wide.
        assertEquals(true, oss("putSquareBytesImage", mapOf("objectName" to "sq", "bytes" to photo.readBytes(), "tokenJson" to token)))
        assertEquals(listOf(480, 160, 80), widths("sq/large", "sq/medium", "sq/thumbnail")) // squares
    }

    @Test
    fun putMediaUploadsVideoCoverSizesAudioAndImagesByIndex() {
        host.listen("axisera.tech/oss/oss_event")
        val clip = File(files, "clip.mp4").also { host.registerVideo(it, 640, 360, 0, 1_000_000, 5000) }
        val voice = File(files, "voice.pcm").also { it.writeBytes(ByteArray(1 shl 20)) }
        // One video with its cover, a 1 MiB sound file, and one album image at index 0.
        val args = mapOf("video" to mapOf("videoKey" to "m/v", "coverKey" to "m/c", "videoPath" to clip.path, "coverPath" to photo.path),
            "audio" to mapOf("audioKey" to "m/a", "audioPath" to voice.path), "albumKey" to "al", "images" to listOf(photo.path), "tokenJson" to token)
        assertEquals(true, oss("putMedia", args))
        // Eight keys: m/v and m/a, plus three sizes each for the cover and the album image.
        assertEquals(8, server.keys(BUCKET).size) // answered once every upload is stored, the large sound too
        // Compared as lists because List equality is by content, while ByteArray equality is by
        // identity.
        assertEquals(listOf(clip.readBytes(), voice.readBytes()).map { it.toList() }, stored("m/v", "m/a").map { it.toList() })
        // The cover and the album image are both the 2000-wide photo, so each comes out 1000, 200
        // and 100 wide.
        assertEquals(listOf(1000, 200, 100, 1000, 200, 100), widths("m/c/large", "m/c/medium", "m/c/thumbnail", "al/0/large", "al/0/medium", "al/0/thumbnail"))
        progress("mediaUpload")
        assertEquals(true, oss("cancelPutMedia", emptyMap()))
    }

    @Test
    fun aCancelledUploadLeavesNoObject() {
        host.listen("axisera.tech/oss/oss_event")
        // 128 MiB of zeros, so the upload is still running when the cancel arrives.
        val big = File(files, "big.pcm").also { it.writeBytes(ByteArray(1 shl 27)) }
        // The reply is ignored and the call is given a last argument of 0; the test then waits on
        // progress events instead.
        host.call("axisera.tech/oss", "putMedia", mapOf("video" to emptyMap<String, Any>(), "audio" to mapOf("audioKey" to "big", "audioPath" to big.path),
            "albumKey" to "", "images" to emptyList<String>(), "tokenJson" to token), 0)
        host.pumpUntil(10_000) { host.events.isNotEmpty() } // under way
        assertEquals(0, (host.events.first().envelope!![0] as Map<*, *>)["progress"]) // 2 KB of 128 MB sent
        assertEquals(true, oss("cancelPutMedia", emptyMap()))
        // Gives a late upload up to 1 s to appear; the bucket must still be empty afterwards.
        host.pumpUntil(1_000) { server.keys(BUCKET).isNotEmpty() }
        assertTrue(server.keys(BUCKET).isEmpty())
    }

    @Test
    fun aMissingFileFailsTheWholeBatchAndNoCredentialsSignNothing() {
        val missing = File(files, "missing.pcm").path
        val video = mapOf("videoKey" to "v", "coverKey" to "c", "videoPath" to photo.path, "coverPath" to missing) // no cover to resize
        // The cover and the audio files are missing, so the whole batch answers false and not even
        // the existing video or album image is stored.
        assertEquals(false, oss("putMedia", mapOf("video" to video, "audio" to mapOf("audioKey" to "a", "audioPath" to missing),
            "albumKey" to "al", "images" to listOf(photo.path), "tokenJson" to token)))
        assertEquals(false, oss("putObject", mapOf("objectName" to "b", "path" to missing, "tokenJson" to token)))
        // With an empty tokenJson, signUrl answers an empty string.
        assertEquals("", oss("signUrl", mapOf("objectName" to "b", "tokenJson" to emptyMap<String, Any>(), "expiredTimeInSeconds" to 60)))
        assertTrue(server.keys(BUCKET).isEmpty())
    }

    @Test
    fun putChatVideoExportsTheClipAndUploadsItWithItsCover() {
        host.listen("axisera.tech/oss/oss_event")
        val clip = File(files, "clip.mp4").also { host.registerVideo(it, 640, 360, 0, 1_000_000, 5000) }
        val sound = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }
        // The clip needs a registered AAC track and a frame at time 0 for the export and the
        // cover.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.path), sound, ByteArray(4096) { it.toByte() })
        ShadowMediaMetadataRetriever.addFrame(clip.path, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        val args = mapOf("chatId" to "c2", "video" to mapOf("videoKey" to "cv/v", "videoPath" to clip.path, "coverKey" to "cv/c"), "tokenJson" to token)
        assertEquals(true, host.call("axisera.tech/oss", "putChatVideo", args, 30_000).value)
        // The cover stored under coverKey is the registered 64-wide frame.
        assertEquals(listOf(64), widths("cv/c"))
        // The exported MP4 stays in the cache directory at the path of its video key, and the
        // uploaded object must match it byte for byte.
        val mp4 = File(host.activity.cacheDir, "cv/v").readBytes()
        assertTrue(mp4.size > 32_000) // the picture's samples and a second of 8 kHz stereo sound
        assertArrayEquals(mp4, stored("cv/v")[0])
        assertTrue(progress("videoUpload").all { it["chatId"] == "c2" })
    }

    @Test
    fun putChatVideoAnswersFalseWithAToastForWhatItCannotSend() {
        // send never passes a coverKey.
        fun send(path: String) = oss("putChatVideo", mapOf("chatId" to "c3", "video" to mapOf("videoKey" to "x/v", "videoPath" to path), "tokenJson" to token))
        assertEquals(false, send(File(files, "missing.mp4").path))
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast())
        // A missing videoKey fails with a different toast than a missing file does.
        assertEquals(false, oss("putChatVideo", mapOf("chatId" to "c3", "video" to mapOf("videoPath" to photo.path), "tokenJson" to token)))
        assertEquals("发送视频的过程中出现异常", ShadowToast.getTextOfLatestToast()) // no videoKey
        assertTrue(server.keys(BUCKET).isEmpty())
    }

    private companion object {
        /**
         * Every server bucket and read in this class uses this one name.
         */
        const val BUCKET = "chat-media"
    }
}
