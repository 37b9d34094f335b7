package app.audio

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

/** Checks a video before it is sent in a chat. */
object VideoValidator {
    /** Why the file at path cannot be sent, or null when it can. */
    fun validateFile(path: String): Exception? {
        if (!File(path).isFile) return IllegalArgumentException("视频文件不存在")
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            val hasVideo = (0 until extractor.trackCount).any { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)!!.startsWith("video/") }
            return if (hasVideo) null else IllegalArgumentException("文件中没有视频")
        } catch (e: Exception) {
            return IllegalArgumentException("视频文件无法读取")
        } finally {
            extractor.release()
        }
    }
}
