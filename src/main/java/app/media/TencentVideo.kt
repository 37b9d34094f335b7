package app.media

import android.media.MediaMetadataRetriever

/** Reads a video's metadata with Android's media retriever. */
object TencentVideo {
    /**
     * The video's width and height as shown (turned by its rotation), rotation in degrees,
     * duration in milliseconds and bitrate; a value the file lacks is left out.
     */
    fun getVideoMetadata(path: String): Map<String, Any> {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        val read = { key: Int -> retriever.extractMetadata(key)?.toIntOrNull() }
        val width = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        val height = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        val rotation = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: 0
        val metadata = mutableMapOf<String, Any>("rotation" to rotation)
        if (width != null && height != null) {
            metadata["width"] = if (rotation % 180 == 0) width else height
            metadata["height"] = if (rotation % 180 == 0) height else width
        }
        read(MediaMetadataRetriever.METADATA_KEY_DURATION)?.let { metadata["duration"] = it }
        read(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.let { metadata["bitrate"] = it }
        retriever.release()
        return metadata
    }
}
