/*
 * Hosts the editor's track rows in a vertically scrolled DragScrollLayout, with one row per item
 * of a TrackListAdapter, and holds the timeline's selection state. Setting selectedElement clears
 * the selection held by FrameCache.instance.timeline, scrolls to the element's row and tells every
 * PlaybackController listener where the element sits in the window. This view's own editorListener
 * is one of those listeners and rebinds the rows unless a long press is under way. Touch-downs and
 * scrolls are forwarded to the shared static listeners list.
 */
package app.editortimeline

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.ActionKind
import app.audio.ActionRunner
import app.audio.DurationRegistry
import app.audio.ElementStore
import app.audio.PlaybackController
import app.mediapicker.GridSpacingDecoration
import app.videotimeline.FrameCache
import app.timeline.OverlayItem
import app.videotimeline.VideoTimelineView
import app.util.colorOf
import app.util.dp
import app.util.screenWidth
import app.video.plugin.EditorListener
import app.widget.TimelineRecyclerView
import com.axisera.tiaoyu.R

class TimelineView(context: Context) : DragScrollLayout(context) {

    var selectedElement: OverlayItem? = null
        set(value) {
            // Setting the same value again dispatches nothing.
            if (field == value) return
            field = value
            if (value != null) {
                FrameCache.instance.timeline?.clearSelection()
            }
            dispatchSelectedEvent(value)
        }

    var longPressElement: OverlayItem? = null

    val adapter: TrackListAdapter

    val recyclerView: TimelineRecyclerView?

    /** Rebinds the rows on each selection change, until the timelines are disposed. */
    val editorListener: EditorListener

    private fun dispatchSelectedEvent(element: OverlayItem?) {
        PlaybackController.listeners.forEach { listener ->
            val position = if (element == null) {
                Point()
            } else run measure@{
                // This runs once per listener, so the view scrolls to the row again before each
                // measurement.
                val verticalStep = 2 * itemSpacing + itemWidth
                val rowIndex = element.row

                // With itemWidth 35 px and itemSpacing 2 px, row 2 scrolls to 2 * 39 = 78.
                scrollY = rowIndex * verticalStep

                // A row or element not laid out yet is told at (0,0), as no selection is.
                val view = recyclerView ?: return@measure Point()
                val layoutManager = view.layoutManager ?: return@measure Point()
                val rowView = layoutManager.findViewByPosition(rowIndex) ?: return@measure Point()

                // Element views sit at the even positions of the row's list
                val elementPosition =
                    (ElementStore.indexOfElement(rowIndex, element) + 1) * 2

                val rowLayoutManager = (rowView as RecyclerView).layoutManager ?: return@measure Point()
                val elementView = rowLayoutManager.findViewByPosition(elementPosition) ?: return@measure Point()

                val location = IntArray(2)
                elementView.getLocationInWindow(location)

                Point(location[0], location[1])
            }

            listener.onSelectionChanged(element, position)
        }
    }

    init {
        orientation = ScrollOrientation.NONE
        setBackgroundColor(colorOf(R.color.video_timeline_background_color))
        isNestedScrollingEnabled = false
        scroller = OverScroller(context)
        velocityTracker = VelocityTracker.obtain()
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        maximumFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
        minimumFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity

        adapter = TrackListAdapter(context)
        // This empties the static list shared by every TimelineView, so listeners added before
        // this constructor ran are dropped.
        listeners.clear()
        clipChildren = false
        ViewCompat.setElevation(this, 0f)

        // The scroll is posted to run later on the UI thread instead of inside the adapter's call;
        // the row step is the same one dispatchSelectedEvent uses.
        adapter.onScrollToPositionCallback = { position ->
            post {
                scrollY = position * (itemWidth + itemSpacing * 2)
            }
        }

        recyclerView = TimelineRecyclerView(context).apply {
            setHasFixedSize(true)
            setItemViewCacheSize(100)
            isNestedScrollingEnabled = false
            clipToPadding = false
            clipChildren = false
            layoutManager = LinearLayoutManager(context)
            adapter = this@TimelineView.adapter
            setPadding(0, 0, 0, 0)
            addItemDecoration(GridSpacingDecoration(4))
        }

        addView(recyclerView)

        updateRecyclerViewWidth()

        // Replaces any runner already stored for ActionKind.ELEMENT.
        ElementStore.listeners[ActionKind.ELEMENT] = ActionRunner(this, 1)

        // The selection that a long press ends leaves the rows as they are, so that the pressed
        // element stays in the finger's hold; they are bound again when the press ends.
        editorListener = EditorListener { _, _ ->
            if (longPressElement == null) adapter.notifyDataSetChanged()
        }
        // This is the same list that dispatchSelectedEvent walks, so this view's own selection
        // changes reach editorListener too.
        PlaybackController.listeners += editorListener
    }

    fun updateRecyclerViewWidth() {
        recyclerView?.minimumWidth =
            (DurationRegistry.totalDuration() / 1e6 * VideoTimelineView.frameWidth).toInt() +
                    screenWidth() / 2 * 2
    }

    fun clearSelection() {
        if (selectedElement != null || longPressElement != null) {
            // selectedElement is cleared first, so during its dispatch editorListener still sees
            // the old longPressElement and skips the rebind if a press was held.
            // notifyGapHelpersRemoved then updates the rows.
            selectedElement = null
            longPressElement = null
            adapter.notifyGapHelpersRemoved()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            listeners.forEach { it.onTimelineDragStart() }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, y)
        // No scroll callbacks are sent while playing, and none are sent when scrollState is 0.
        if (PlaybackController.instance.isPlaying) {
            return
        }

        if (scrollState != 0) {
            listeners.forEach { listener ->
                listener.onTimelineScroll(x)
            }
        }
    }

    companion object {
        @JvmField
        val listeners: MutableList<ScrollSyncListener> =
            mutableListOf()

        /**
         * Used as the height of every gap and padding ruler, and together with itemSpacing as the
         * vertical row step.
         */
        val itemWidth: Int =
            dp(35f).toInt()

        val itemSpacing: Int =
            dp(2f).toInt()
    }
}
