/*
 * Calls the OSS channel's media queries through Host and checks their map and boolean answers
 * against images, clips and raw PCM that the host prepares. oss keeps only the reply value, and
 * size decodes a written file to [width, height], so each check compares the dimensions that
 * actually landed on disk. An empty path answers an empty map rather than an error.
 */
package app.audio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import host.Host
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The media queries on the OSS channel, called as Dart calls them. */
@RunWith(RobolectricTestRunner::class)
class OssMediaQueriesTest {
    private val host = Host()
    private val files = host.activity.filesDir

    private fun oss(method: String, args: Map<String, Any>) = host.call("axisera.tech/oss", method, args).value

    /**
     * Decodes the file and returns [width, height] for comparison with listOf.
     */
    private fun size(file: File) = BitmapFactory.decodeFile(file.path).let { listOf(it.width, it.height) }

    @Test
    fun getImageAndGetResizedImageWriteThumbnailsThatFit() {
        // Source picture is 2000x1000. getImage writes files/p1/thumbnail at 200x100 (longer side
        // 200), and getResizedImage with imageSize 400 writes 400x200.
        val photo = File(files, "photo.jpg").also { host.makeImage(it, 2000, 1000) }
        assertEquals(true, oss("getImage", mapOf("imagePath" to photo.path, "imageKey" to "p1")))
        assertEquals(listOf(200, 100), size(File(files, "p1/thumbnail")))
        // The sized directory does not exist beforehand, so the resize call must create it to
        // write out.
        val out = File(files, "sized/p1.jpg")
        assertEquals(true, oss("getResizedImage", mapOf("imagePath" to photo.path, "outputPath" to out.path, "imageSize" to 400)))
        assertEquals(listOf(400, 200), size(out))
    }

    @Test
    fun infosTurnByRotationAndCountEightKilohertzMonoSound() {
        val turned = File(files, "turned.jpg").also { host.makeImage(it, 1200, 800, ExifInterface.ORIENTATION_ROTATE_270) }
        // getImageInfo answers the file length and the turned size, 800x1200 for a 1200x800
        // source.
        assertEquals(mapOf<String, Any>("size" to turned.length(), "width" to 800, "height" to 1200), oss("getImageInfo", mapOf("imagePath" to turned.path)))
        val clip = File(files, "clip.mp4").also { host.registerVideo(it, 1920, 1080, 90, 5_000_000, 40960) }
        // Duration 5_000_000 is answered as the Int 5000, a thousandth of the registered value;
        // coverSize is 0L because the cover path has no file.
        assertEquals(mapOf<String, Any>("rotation" to 90, "width" to 1080, "height" to 1920, "duration" to 5000, "size" to 40960L, "coverSize" to 0L),
            oss("getVideoInfo", mapOf("videoPath" to clip.path, "coverPath" to File(files, "none.jpg").path)))
        val voice = File(files, "voice.pcm").also { it.writeBytes(ByteArray(24000)) }
        // 24000 bytes read as 8 kHz mono 16-bit PCM: 24000 / (8000 × 2) = 1.5 s, answered as
        // 1_500_000 microseconds.
        assertEquals(mapOf<String, Any>("size" to 24000L, "duration" to 1_500_000L, "channelCount" to 1, "sampleRate" to 8000, "bitsPerSample" to 16, "bytesPerSample" to 2),
            oss("getAudioInfo", mapOf("audioPath" to voice.path)))
        assertEquals(emptyMap<String, Any>(), oss("getVideoInfo", mapOf("videoPath" to "", "coverPath" to "")))
        assertEquals(emptyMap<String, Any>(), oss("getAudioInfo", mapOf("audioPath" to "")))
        assertEquals(emptyMap<String, Any>(), oss("getImageInfo", mapOf("imagePath" to "")))
    }

    @Test
    fun getVideoCoverWritesTheFirstFrameOrAnswersFalse() {
        val clip = File(files, "clip.mp4").also { host.registerVideo(it, 640, 360, 0, 1_000_000, 5000) }
        val cover = File(files, "covers/clip.jpg")
        // No frame is registered for the clip yet, so no cover can be taken: the call answers
        // false and writes nothing.
        assertEquals(false, oss("getVideoCover", mapOf("videoPath" to clip.path, "coverPath" to cover.path)))
        assertFalse(cover.exists())
        ShadowMediaMetadataRetriever.addFrame(clip.path, 0, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888))
        // Once addFrame supplies a 320x180 frame at time 0, the cover is written at that size, and
        // the covers directory is created along the way.
        assertEquals(true, oss("getVideoCover", mapOf("videoPath" to clip.path, "coverPath" to cover.path)))
        assertEquals(listOf(320, 180), size(cover))
    }
}
