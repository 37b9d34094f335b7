/*
 * Supplies one-second thumbnail cells for a single track in the timeline. When it is created, it
 * checks the shared bitmap cache and, if any second is missing, posts a scaled copy of the track
 * to the cache's handler. Binding sizes each cell from the track's cut and speed, picks the cache
 * key for that second and crops the cached bitmap to the visible width. startCell, endCell and
 * offsetPixel are worked out from the track on every read, so they follow later cut edits.
 */
package app.videotimeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.audio.PlaybackController
import app.runtime.AppRuntime
import app.listeners.ThumbClickListener
import app.util.colorOf
import com.axisera.tiaoyu.R
import kotlin.math.ceil

class VideoThumbAdapter(private val context: Context, val videoIndex: Int) :
    RecyclerView.Adapter<VideoThumbHolder>() {

    init {
        val videos = PlaybackController.tracks
        val frameCache = AppRuntime.frameCache()
        val video = videos[videoIndex]
        var hasMissingFrame = false

        // Holding the cache's lock keeps this scan consistent with other code that locks the same
        // map.
        synchronized(frameCache.bitmapCache) {
            // Checks source seconds 0 up to ceil(duration / 1e6). A duration of 2_300_000 checks
            // seconds 0, 1 and 2.
            for (i in 0 until ceil(video.duration / 1e6).toInt()) {
                if (frameCache.bitmapCache[AppRuntime.cacheKey(i, video.path)] == null) {
                    hasMissingFrame = true
                    break
                }
            }
        }

        // Frames are only requested when at least one of them is not cached yet
        if (hasMissingFrame) {
            // Scales the longer side to the thumbnail size. A 1920x1080 frame with thumbnail width
            // 192 gives scale 0.1 and a 192x108 request.
            val scale = if(videos[videoIndex].frameWidth > videos[videoIndex].frameHeight) {
                frameCache.thumbnailSize.width / videos[videoIndex].frameWidth.toFloat()
            } else {
                frameCache.thumbnailSize.height / videos[videoIndex].frameHeight.toFloat()
            }

            val data = PlaybackController.tracks[videoIndex].copy(
                frameWidth = (PlaybackController.tracks[videoIndex].frameWidth * scale).toInt(),
                frameHeight = (PlaybackController.tracks[videoIndex].frameHeight * scale).toInt()
            )

            // Message code 0 carries the track index and the scaled copy. The entry in
            // PlaybackController.tracks itself is not changed here.
            val message = Message().apply {
                what = 0
                obj = mapOf("videoIndex" to videoIndex, "video" to data)
            }

            frameCache.handler.sendMessage(message)
        }
    }

    override fun getItemCount(): Int {
        val videos = PlaybackController.tracks
        val frameCache = AppRuntime.frameCache()
        val timeline = frameCache.timeline!!

        // swapVideo shows the track as a single cell. Otherwise there is one cell per started
        // playback second, so a duration of 5_000_000 at speed 2 plays for 2_500_000 and gives 3
        // cells.
        return if (timeline.swapVideo) {
            1
        } else {
            val playbackDuration = (videos[videoIndex].duration / videos[videoIndex].speed).toLong()
            ceil(playbackDuration / 1e6).toInt()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VideoThumbHolder {
        // The view is inflated without a parent, so its layout params are set by hand to a square
        // of frameWidth.
        val view = LayoutInflater.from(context).inflate(R.layout.cell_clip, null, false)
        val rootView = view as RelativeLayout
        rootView.layoutParams = RecyclerView.LayoutParams(
            VideoTimelineView.frameWidth,
            VideoTimelineView.frameWidth
        )

        return VideoThumbHolder(rootView)
    }

    override fun onBindViewHolder(
        holder: VideoThumbHolder,
        position: Int
    ) {
        val layoutParams = holder.view.layoutParams as RecyclerView.LayoutParams
        val videos = PlaybackController.tracks
        val video = videos[videoIndex]
        val timeline = AppRuntime.frameCache().timeline!!
        var size: Double = VideoTimelineView.frameWidth.toDouble()
        val frameTime: Int

        if (timeline.swapVideo) {
            // In swapVideo mode the single cell shows the frame at startCell, and its width stays
            // the full frameWidth.
            frameTime = startCell
        } else {
            // For an unselected clip, cells outside startCell..endCell have zero width. Boundary
            // cells shrink to the fraction of a second inside the cut.
            if (timeline.getSelectedVideoIndex() != videoIndex) {
                if (position >= startCell) {
                    if (position == startCell && startCell == endCell) {
                        // Here the cut starts and ends in the same cell. A cutDuration of
                        // 2_400_000 at speed 1 and frameWidth 100 gives 40 px.
                        size = (video.cutDuration / video.speed).toDouble() % 1e6 * size / 1e6f
                    } else if (position == startCell) {
                        // A cutStart of 2_500_000 at speed 1 gives 1 - 0.5, so the cell is 50 px
                        // at frameWidth 100.
                        size = 1 - (video.cutStart / video.speed).toDouble() % 1e6 / 1e6f
                        size *= VideoTimelineView.frameWidth
                    } else if (position == endCell) {
                        size = ((video.cutStart + video.cutDuration) / video.speed).toDouble() % 1e6 * size / 1e6f
                    } else if (position > endCell) {
                        size = 0.0
                    }
                } else {
                    size = 0.0
                }
            } else if (position == itemCount - 1) {
                // On the selected track only the last cell is trimmed, to its leftover fraction. A
                // duration of 3_400_000 at speed 1 gives position 3 a width of 40 px at frameWidth
                // 100.
                size =
                    ((video.duration / video.speed).toDouble() - position * 1e6) / 1e6f * VideoTimelineView.frameWidth
            }
            // The cell index is in playback seconds, and the cache key is in source seconds. For
            // example, position 3 at speed 2 gives frame 6.
            frameTime = (position * video.speed).toInt()
        }

        // Rounding up keeps a partial cell from losing its last pixel. A zero width stays 0.
        layoutParams.width = ceil(size).toInt()
        val key = AppRuntime.cacheKey(frameTime, videos[videoIndex].path)

        // The overlay shows only on the selected track's cells, and only outside swapVideo mode.
        if (!timeline.swapVideo && timeline.getSelectedVideoIndex() == videoIndex) {
            holder.view.requireViewById<RelativeLayout>(R.id.overlay).visibility =
                View.VISIBLE
        } else {
            holder.view.requireViewById<RelativeLayout>(R.id.overlay).visibility =
                View.INVISIBLE
        }

        val thumb = holder.view.requireViewById<ImageView>(R.id.thumb)

        // A missing bitmap or a zero-width cell gets a solid placeholder background instead.
        if (AppRuntime.frameCache().getCachedBitmap(key) != null && layoutParams.width > 0) {
            var data = AppRuntime.frameCache().getCachedBitmap(key)!!
            val itemWidth = layoutParams.width

            // The bitmap is cropped to the visible part of the cell. A start cell keeps the right
            // part, an end cell keeps the left part, and a single cell keeps the middle. A
            // non-positive width skips the crop. The selected clip's cells keep their whole frame.
            if (position == startCell && startCell == endCell && timeline.getSelectedVideoIndex() != videoIndex) {
                // For cutStart 2_200_000, a cut end of 2_700_000, frameWidth 100 and a 200 px
                // bitmap: offsetPixel is 20, offset is 40 and cropWidth is (70 - 20) * 200 / 100 =
                // 100.
                val offset = ((offsetPixel.toFloat() / VideoTimelineView.frameWidth.toFloat()) * data.width).toInt()
                val cropWidth = (((((((video.cutStart + video.cutDuration) / video.speed).toDouble() % 1e6) / 1e6 * VideoTimelineView.frameWidth).toInt() - offsetPixel) * data.width) / VideoTimelineView.frameWidth.toFloat()).toInt()

                if (cropWidth > 0) {
                    data = Bitmap.createBitmap(data, offset, 0, cropWidth, data.height)
                }
            } else if (position == startCell) {
                // The hidden left part of the cell becomes the crop offset. A 50 px cell at
                // frameWidth 100 on a 200 px bitmap keeps pixels 100 to 199.
                val offset = (((VideoTimelineView.frameWidth - itemWidth).toFloat() / VideoTimelineView.frameWidth.toFloat()) * data.width).toInt()
                val width = data.width - offset

                if (offset < data.width && width > 0) {
                    data = Bitmap.createBitmap(data, offset, 0, width, data.height)
                }
            } else if (position == endCell) {
                // The cell's visible fraction keeps that share of the bitmap's left side.
                val scale = itemWidth.toFloat() / VideoTimelineView.frameWidth
                val width = (data.width * scale).toInt()

                if (width > 0) {
                    data = Bitmap.createBitmap(data, 0, 0, width, data.height)
                }
            }

            thumb.setImageBitmap(data)

            // A swapVideo cell for a track under one second of playback is padded evenly, so the
            // image covers that fraction. A playbackDuration of 400_000 at frameWidth 100 gives 30
            // px on each side.
            if (timeline.swapVideo && video.playbackDuration < 1000000L) {
                val padding = (VideoTimelineView.frameWidth.toFloat() * (1f - (video.playbackDuration / 1e6f)) / 2).toInt()
                thumb.setPadding(padding, 0, padding, 0)
            } else {
                // Padding is reset because a reused view may still carry padding from an earlier
                // bind.
                thumb.setPadding(0, 0, 0, 0)
            }

            thumb.setBackgroundColor(Color.TRANSPARENT)
        } else {
            val color: Int = colorOf(R.color.flutter_drop_down_color)
            thumb.setBackgroundColor(color)
        }
        // Each bind attaches a new click listener, passing this adapter and 7.
        thumb.setOnClickListener(ThumbClickListener(this, 7))

    }

    /**
     * startCell and endCell are cell indices, meaning whole playback seconds. offsetPixel is a
     * pixel offset inside the start cell. For example, cutStart 2_500_000 at speed 1 with
     * frameWidth 100 gives startCell 2 and offsetPixel 50.
     */
    val startCell: Int
        get() {
            val videos = PlaybackController.tracks
            val video = videos[videoIndex]
            // Integer truncation keeps the whole playback seconds before the cut start.
            return (video.cutStart / video.speed / 1e6f).toInt()
        }

    val endCell: Int
        get() {
            val videos = PlaybackController.tracks
            val video = videos[videoIndex]
            // Uses the cut end, so a cut ending exactly on a second lands in the next cell: an end
            // of 3_000_000 at speed 1 gives 3.
            return ((video.cutStart + video.cutDuration) / video.speed / 1e6f).toInt()
        }

    val offsetPixel: Int
        get() {
            val videos = PlaybackController.tracks
            val video = videos[videoIndex]
            return ((((video.cutStart / video.speed).toDouble() % 1e6 / 1e6f) * VideoTimelineView.frameWidth).toInt())
        }
}
