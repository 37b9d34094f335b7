/*
 * Drives the common method channel through Host the way the Dart side would, then checks each
 * answer against files the host prepares: images with an EXIF orientation tag, audio and video
 * registered with fixed metadata, and MediaStore rows read back through the content resolver.
 * JUnit builds a new instance for each test, so each test gets its own Host and files directory.
 * Every call goes through common, and onlyPath reads back the single row that a save or insert is
 * expected to leave.
 */
package app.audio

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Build
import android.provider.MediaStore
import host.Host
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The common channel, called as Dart calls it on the app that MainActivity starts. */
@RunWith(RobolectricTestRunner::class)
class MediaPluginTest {
    private val host = Host()
    /**
     * The activity's private files directory; every input file in these tests is written here.
     */
    private val files = host.activity.filesDir

    /**
     * Returns Host's reply object rather than its value, so tests can also read code and
     * notImplemented; args defaults to null for methods that take none.
     */
    private fun common(method: String, args: Any? = null) = host.call("axisera.tech/common", method, args)

    @Test
    fun getImageInfoScalesToAboutFiveHundredWideAndTurnsByExif() {
        val photo = File(files, "photo.jpg")
        // A 1200x800 picture tagged as a quarter turn comes back as 266x400: each side is divided
        // by three and truncated (1200/3 = 400, 800/3 = 266), then width and height swap for the
        // turn.
        host.makeImage(photo, 1200, 800, ExifInterface.ORIENTATION_ROTATE_90)
        val info = common("getImageInfo", mapOf("path" to photo.path)).value as Map<*, *>
        assertEquals(266, info["width"])
        assertEquals(400, info["height"])
        // The decoded bytes have the same turned size, so the bitmap itself is rotated, not only
        // the reported numbers.
        val png = info["byteArray"] as ByteArray
        val decoded = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(266, decoded.width)
        assertEquals(400, decoded.height)
    }

    @Test
    fun getImageSizeSwapsOnlyForQuarterTurns() {
        val turned = File(files, "turned.jpg")
        val upsideDown = File(files, "upside-down.jpg")
        // ROTATE_270 is a quarter turn, so the sizes swap to 800x1200; ROTATE_180 is a half turn
        // and keeps 1200x800.
        host.makeImage(turned, 1200, 800, ExifInterface.ORIENTATION_ROTATE_270)
        host.makeImage(upsideDown, 1200, 800, ExifInterface.ORIENTATION_ROTATE_180)
        assertEquals(mapOf("width" to 800, "height" to 1200), common("getImageSize", mapOf("path" to turned.path)).value)
        assertEquals(mapOf("width" to 1200, "height" to 800), common("getImageSize", mapOf("path" to upsideDown.path)).value)
    }

    @Test
    fun audioInfoAnswersMillisecondsAndBytes() {
        val voice = File(files, "voice.m4a")
        host.registerAudio(voice, 3000, 24000)
        // Map equality compares boxed types, so duration must come back as an Int and size as a
        // Long; 24000 as an Int would fail.
        assertEquals(mapOf<String, Any>("duration" to 3000, "size" to 24000L), common("audioInfo", mapOf("path" to voice.path)).value)
    }

    @Test
    fun videoInfoAnswersTheRotatedSize() {
        val clip = File(files, "clip.mp4")
        // A 1920x1080 clip with 90 degrees of rotation answers 1080x1920, and the 5_000_000
        // duration passes through unchanged as a Long.
        host.registerVideo(clip, 1920, 1080, 90, 5_000_000, 40960)
        assertEquals(
            mapOf<String, Any>("width" to 1080, "height" to 1920, "rotation" to 90, "duration" to 5_000_000L, "size" to 40960L),
            common("videoInfo", mapOf("path" to clip.path)).value,
        )
    }

    @Test
    fun deviceInfoNamesModelAndSdk() {
        val info = common("deviceInfo").value as String
        assertTrue(info.contains(Build.MODEL))
        // The answer must end with a colon followed by the SDK level, with the model somewhere
        // before it.
        assertTrue(info.endsWith(":${Build.VERSION.SDK_INT}"))
    }

    @Test
    fun saveImageToGalleryCopiesIntoDcim() {
        val photo = File(files, "photo.jpg")
        host.makeImage(photo, 300, 200)
        assertEquals(true, common("saveImageToGallery", mapOf("path" to photo.path)).value)
        // onlyPath also asserts that the save left exactly one image row; its file sits directly
        // in a DCIM directory and holds the source's bytes.
        val saved = File(onlyPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        assertEquals("DCIM", saved.parentFile!!.name)
        assertArrayEquals(photo.readBytes(), saved.readBytes())
        host.activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null)!!
            .use { it.moveToFirst(); assertEquals("image/jpeg", it.getString(0)) }
        // A path with no file answers false rather than an error.
        assertEquals(false, common("saveImageToGallery", mapOf("path" to File(files, "missing.jpg").path)).value)
    }

    @Test
    fun saveVideoToGalleryAnswersThePathOfTheCopy() {
        val clip = File(files, "clip.mp4")
        host.registerVideo(clip, 640, 360, 0, 1_000_000, 5000)
        val path = common("saveVideoToGallery", mapOf("path" to clip.path)).value as String
        // The answer is the copy's own path, which must lie under /DCIM/Editor/ and hold the
        // clip's bytes.
        assertTrue(path, path.contains("/DCIM/Editor/"))
        assertArrayEquals(clip.readBytes(), File(path).readBytes())
    }

    @Test
    fun insertFileToMediaStoreStoresImagesAsPicturesAndTheRestAsVideoRows() {
        val photo = File(files, "photo.jpg")
        val clip = File(files, "clip.mp4")
        host.makeImage(photo, 300, 200)
        host.registerVideo(clip, 640, 360, 0, 1_000_000, 5000)
        assertEquals(true, common("insertFileToMediaStore", mapOf("path" to photo.path, "media_type" to "image")).value)
        // A media_type of image puts the file in the images collection; any other value, here
        // other, puts it in the video collection.
        assertEquals(true, common("insertFileToMediaStore", mapOf("path" to clip.path, "media_type" to "other")).value)
        val image = BitmapFactory.decodeFile(onlyPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        assertEquals(300, image.width)
        // The video row stores the source path itself, so this insert records the existing file
        // rather than copying it.
        assertEquals(clip.path, onlyPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
    }

    @Test
    fun aMissingPathAnswersTheEngineErrorAndAnUnknownMethodNotImplemented() {
        // An args map without a path answers the error code "error", while a method the channel
        // doesn't know answers notImplemented.
        assertEquals("error", common("getImageSize", emptyMap<String, Any>()).code)
        assertTrue(common("noSuchMethod").notImplemented)
    }

    /**
     * Reads the DATA column of the only row in the collection and fails unless exactly one row
     * exists; use closes the cursor even though the block returns early.
     */
    private fun onlyPath(collection: android.net.Uri): String {
        host.activity.contentResolver.query(collection, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            return it.getString(0)
        }
    }
}
