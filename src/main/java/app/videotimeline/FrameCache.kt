package app.videotimeline

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Size
import app.timeline.Video
import com.axisera.tiaoyu.MainApplication
import io.flutter.plugin.common.EventChannel
import java.io.File
import java.io.FileOutputStream
import kotlin.math.ceil

/**
 * The frames shown on the video timeline, one per second of each clip, read off a thread of their
 * own. timeline is the video timeline on screen.
 */
class FrameCache {

    var timeline: VideoTimelineView? = null

    /** Keyed by cacheKey; also the lock of its own reads and writes. */
    val bitmapCache = HashMap<String, Bitmap>()

    val thumbnailSize = Size(VideoTimelineView.frameWidth, VideoTimelineView.frameWidth)

    /** Where the frame asked for by currentFilterFrames is announced. */
    var eventSink: EventChannel.EventSink? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private val thread = HandlerThread("frame-cache").apply { start() }

    /**
     * what 0, obj {videoIndex, video}: reads every missing second of the clip, then redraws the
     * timeline. what 1, obj {video, frameTime}: reads the frame at that time of the clip into a
     * file and sends its path.
     */
    val handler: Handler = Handler(thread.looper) { message -> handle(message); true }

    fun getCachedBitmap(key: String): Bitmap? = synchronized(bitmapCache) { bitmapCache[key] }

    private fun handle(message: Message) {
        val args = message.obj as Map<*, *>
        val video = args["video"] as Video
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(video.path)
            when (message.what) {
                0 -> {
                    var added = false
                    for (second in 0 until ceil(video.duration / 1e6).toInt()) {
                        val key = cacheKey(second, video.path)
                        if (getCachedBitmap(key) != null) continue
                        val frame = readFrame(retriever, second * 1_000_000L, video) ?: continue
                        synchronized(bitmapCache) { bitmapCache[key] = frame }
                        added = true
                    }
                    if (added) mainHandler.post { timeline?.adapter?.notifyDataSetChanged() }
                }
                1 -> {
                    // frameTime is playback time inside the cut, as the timeline gives it.
                    val sourceTime = video.cutStart + (args["frameTime"] as Long * video.speed).toLong()
                    val frame = readFrame(retriever, sourceTime, video) ?: return
                    val file = File(MainApplication.appContext.cacheDir, "filter_frame.png")
                    FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    mainHandler.post { eventSink?.success(mapOf("filterFrame" to file.path)) }
                }
            }
        } catch (e: RuntimeException) {
            android.util.Log.e("FrameCache", "cannot read frames of ${video.path}", e)
        } finally {
            retriever.release()
        }
    }

    /** The frame at that source time, scaled to the size the video copy carries. */
    private fun readFrame(retriever: MediaMetadataRetriever, timeUs: Long, video: Video): Bitmap? {
        val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return null
        if (video.frameWidth <= 0 || video.frameHeight <= 0) return frame
        return Bitmap.createScaledBitmap(frame, video.frameWidth, video.frameHeight, true)
    }

    companion object {
        val instance: FrameCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FrameCache() }

        /** One frame per second of a source file. */
        fun cacheKey(second: Int, path: String): String = "$path@$second"
    }
}
