package app.audio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/** Makes the smaller copies of an image that uploads and thumbnails use. */
object ImageResizer {
    /**
     * Scales the image at [src] down to fit [width] by [height], keeping its proportions, and
     * writes it to [out], its folder made to exist, as a JPEG of the given quality. Answers [out],
     * or null when [src] is not an image.
     */
    @JvmStatic
    fun resize(src: String, width: Double, height: Double, quality: Int, out: String): String? {
        val bitmap = BitmapFactory.decodeFile(src) ?: return null
        val scale = minOf(width / bitmap.width, height / bitmap.height, 1.0)
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            maxOf(1, (bitmap.width * scale).toInt()),
            maxOf(1, (bitmap.height * scale).toInt()),
            true
        )
        File(out).parentFile?.mkdirs()
        File(out).outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return out
    }
}
