package app.videotimeline

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.ActionKind
import app.audio.ActionRunner
import app.audio.ElementStore
import app.audio.PlaybackController
import app.dispatch.DelegateDispatcher
import app.timeline.ActionType
import app.timeline.OverlayItem
import app.timeline.Video
import app.util.dp
import app.video.plugin.EditorListener
import app.editortimeline.ScrollSyncListener
import app.editortimeline.TouchListener
import app.widget.DragView
import app.widget.RulerView
import kotlin.math.ceil

/**
 * The clips of the editor on one horizontal line, a frame per second of each. Layout: start
 * padding, then a gap before each clip and one after the last, then end padding; a clip sits at
 * adapter position 2 * (index + 1). The gaps flanking the selected clip are its trim handles, and
 * the selected clip shows its whole file. While swapVideo is set each clip is a single cell at
 * position index + 1 and can be dragged to a new place. The middle of the view is the playhead.
 */
class VideoTimelineView(context: Context) : RecyclerView(context) {

    var swapVideo = false

    var itemTouchHelper: ItemTouchHelper? = null

    private var selectedIndex = -1

    private var scrollingToPosition = false

    /**
     * Timeline time under the playhead, in microseconds. Setting it scrolls the view there and
     * tells the scroll listeners.
     */
    var positionUs = 0L
        set(value) {
            field = value
            if (!scrollingToPosition && childCount > 0 && !swapVideo) {
                scrollingToPosition = true
                scrollBy(offsetOf(value) - scrolledOffset(), 0)
                scrollingToPosition = false
            }
            scrollListeners.forEach { it.onTimelineScroll((value / 1e6 * frameWidth).toInt()) }
        }

    /** A clip edited on the editor's channel redraws as a trim does, until the timelines are disposed. */
    val editorListener = object : EditorListener {
        override fun onSelectionChanged(element: OverlayItem?, position: Point) {}
        override fun onAction(action: ActionType) = setTimelineDuration()
    }

    // Read and written by the clip drags (ItemDragListener).
    var lastMovedIndex = -1
    var dragIndex = -1
    var leftDragControlIndex = -1
    var rightDragControlIndex = -1
    var currentX = 0
    var currentStopX = 0
    var previousClip = Video()

    val videoPosition: VideoPosition
        get() {
            val tracks = PlaybackController.instance.tracks
            var start = 0L
            tracks.forEachIndexed { index, video ->
                if (positionUs < start + video.playbackDuration || index == tracks.lastIndex) {
                    return VideoPosition(index, (positionUs - start).coerceIn(0L, video.playbackDuration), positionUs)
                }
                start += video.playbackDuration
            }
            return VideoPosition(0, 0L, positionUs)
        }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemAnimator = null
        overScrollMode = OVER_SCROLL_NEVER
        adapter = ClipAdapter()
        addOnItemTouchListener(TouchListener(1))
        itemTouchHelper = ItemTouchHelper(TimelineDragCallback(DelegateDispatcher(this, 0)))
        itemTouchHelper?.attachToRecyclerView(this)
        ElementStore.listeners[ActionKind.VIDEO] = ActionRunner(this, 3)
        PlaybackController.listeners += editorListener
        scrollListeners.clear()
    }

    fun getSelectedVideoIndex(): Int = selectedIndex

    fun selectVideo(index: Int) {
        ElementStore.instance.timelineView?.clearSelection()
        selectedIndex = index
        dragIndex = index
        leftDragControlIndex = 2 * index + 1
        rightDragControlIndex = 2 * index + 3
        previousClip = PlaybackController.instance.tracks[index].copy()
        redraw()
    }

    fun clearSelection() {
        if (selectedIndex == -1) return
        selectedIndex = -1
        redraw()
    }

    /** Rebinds the clips and, once they are laid out, brings the playhead's time back under it. */
    private fun redraw() {
        adapter?.notifyDataSetChanged()
        post { positionUs = positionUs }
    }

    /** The clip panel was closed: the selected clip folds back to its cut. */
    fun hideTimeline() {
        clearSelection()
    }

    /** A clip is about to be moved: scrolling stops and nothing stays selected. */
    fun onDragPrepare() {
        stopScroll()
        selectedIndex = -1
    }

    /** SCROLL_STATE_IDLE stops any scroll under way. */
    fun setDragState(state: Int) {
        if (state == SCROLL_STATE_IDLE) stopScroll()
    }

    /** The moved clip was let go: back to the frame rows, with the clips in their new order. */
    fun finishSwap() {
        if (!swapVideo) return
        swapVideo = false
        setOnTouchListener(null)
        PlaybackController.updateVideos(ArrayList(PlaybackController.instance.tracks))
        adapter?.notifyDataSetChanged()
    }

    /** A trim was let go: the clips and everything measured by the timeline's length are redrawn. */
    fun setTimelineDuration() {
        adapter?.notifyDataSetChanged()
        ElementStore.listeners.forEach { it.value.dispatch() }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (scrollingToPosition || swapVideo || scrollState == SCROLL_STATE_IDLE) return
        scrollingToPosition = true
        positionUs = positionOf(scrolledOffset())
        scrollingToPosition = false
        PlaybackController.instance.seek(true)
    }

    private fun gapWidth(gap: Int): Int =
        if (selectedIndex != -1 && (gap == selectedIndex || gap == selectedIndex + 1)) dragHandleWidth else 0

    private fun clipWidth(index: Int, video: Video): Int {
        val duration = if (index == selectedIndex) video.duration / video.speed else video.playbackDuration.toDouble()
        return ceil(duration / 1e6 * frameWidth).toInt()
    }

    /**
     * How far the clips are scrolled, measured from the first child on screen: position p > 0
     * starts at the start padding's width plus the widths of positions 1 until p.
     */
    private fun scrolledOffset(): Int {
        val child = getChildAt(0) ?: return 0
        val position = getChildAdapterPosition(child)
        var x = if (position > 0) RulerView.margin else 0
        val tracks = PlaybackController.instance.tracks
        for (p in 1 until position) {
            x += if (p % 2 == 1) gapWidth((p - 1) / 2) else clipWidth(p / 2 - 1, tracks[p / 2 - 1])
        }
        return x - child.left
    }

    /** Timeline time at a scrolled distance; a selected clip shows its whole file but only its cut counts. */
    private fun positionOf(offset: Int): Long {
        var x = offset
        var start = 0L
        val tracks = PlaybackController.instance.tracks
        tracks.forEachIndexed { index, video ->
            x -= gapWidth(index)
            val width = clipWidth(index, video)
            if (x < width || index == tracks.lastIndex) {
                val skipped = if (index == selectedIndex) video.cutStart / video.speed else 0.0
                val time = (x.toDouble() / frameWidth * 1e6 - skipped).toLong()
                return start + time.coerceIn(0L, video.playbackDuration)
            }
            x -= width
            start += video.playbackDuration
        }
        return 0L
    }

    private fun offsetOf(position: Long): Int {
        var x = 0
        var start = 0L
        PlaybackController.instance.tracks.forEachIndexed { index, video ->
            x += gapWidth(index)
            if (position < start + video.playbackDuration || index == PlaybackController.instance.tracks.lastIndex) {
                val skipped = if (index == selectedIndex) video.cutStart / video.speed else 0.0
                return x + ((position - start + skipped) / 1e6 * frameWidth).toInt()
            }
            x += clipWidth(index, video)
            start += video.playbackDuration
        }
        return x
    }

    private inner class ClipAdapter : Adapter<ViewHolder>() {

        override fun getItemCount(): Int {
            val count = PlaybackController.instance.tracks.size
            return if (swapVideo) count + 2 else count * 2 + 3
        }

        override fun getItemViewType(position: Int): Int = when {
            position == 0 -> 2
            position == itemCount - 1 -> 3
            swapVideo -> 4
            position % 2 == 0 -> 1
            else -> 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
            2 -> object : ViewHolder(RulerView(frameWidth, 5)) {}
            3 -> object : ViewHolder(RulerView(frameWidth, 1)) {}
            0 -> GapHolder(DragView(frameWidth, 5))
            else -> ClipRowHolder(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemAnimator = null
                isNestedScrollingEnabled = false
                overScrollMode = OVER_SCROLL_NEVER
                layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, frameWidth)
            })
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.translationX = 0f
            when (holder) {
                is GapHolder -> {
                    val gap = (position - 1) / 2
                    val handleType = when {
                        selectedIndex == -1 -> 0
                        gap == selectedIndex -> 1
                        gap == selectedIndex + 1 -> 2
                        else -> 0
                    }
                    holder.dragView.setDragType(handleType)
                    holder.dragView.layoutParams = LayoutParams(gapWidth(gap), frameWidth)
                    holder.dragView.setOnTouchListener { view, event ->
                        if (event.actionMasked == MotionEvent.ACTION_DOWN && handleType != 0) {
                            currentX = 0
                            currentStopX = IntArray(2).also { view.getLocationOnScreen(it) }[0]
                            itemTouchHelper?.startDrag(holder)
                        }
                        handleType != 0
                    }
                }
                is ClipRowHolder -> {
                    val index = if (swapVideo) position - 1 else position / 2 - 1
                    val padding = if (swapVideo) dragHandleWidth else 0
                    holder.frames.setPadding(padding, 0, padding, 0)
                    holder.frames.adapter = VideoThumbAdapter(context, index)
                }
            }
        }
    }

    companion object {
        /** Pixels of one second. */
        val frameWidth: Int = dp(50f).toInt()

        /** Width of a trim handle of the video timeline. */
        val dragHandleWidth: Int = dp(16f).toInt()

        /** Width of a trim handle of an element row. */
        val thumbWidth: Int = dp(16f).toInt()

        /** Told when the video timeline is touched or scrolled; emptied by each new view. */
        @JvmField
        val scrollListeners: MutableList<ScrollSyncListener> = mutableListOf()
    }
}
