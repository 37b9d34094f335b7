/*
 * Builds the element timeline as a vertical list of rows, each its own horizontal RecyclerView
 * over one ElementStore row with its own ItemTouchHelper. A trim handle's finger down starts that
 * helper's drag through the row adapter's SelectionListener. RowDragListener records the drawn
 * translation while the finger is down and, once the helper reports the item back in place, turns
 * it into time and row changes in ElementStore. onScrollToPositionCallback is then called with the
 * row the element landed in.
 */
package app.editortimeline

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CallbackAdapter
import app.audio.ElementStore
import app.mediapicker.GridSpacingDecoration
import app.videotimeline.VideoTimelineView
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The rows of the element timeline, one horizontal list per ElementStore row, and one empty row
 * under the last for an element dragged down.
 */
class TrackListAdapter(val context: Context) : RecyclerView.Adapter<TrackListAdapter.RowHolder>() {

    var onScrollToPositionCallback: (Int) -> Unit = {}

    class RowHolder(val recyclerView: RecyclerView, val touchHelper: ItemTouchHelper) :
        RecyclerView.ViewHolder(recyclerView)

    /**
     * Rows follow the largest row key, not the key count: keys {0, 2} give 4 rows (0 to 2 plus the
     * empty one), and no elements give 1.
     */
    override fun getItemCount(): Int = (ElementStore.buckets.keys.maxOrNull() ?: -1) + 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = RecyclerView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TimelineView.itemWidth)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The row recyclers share the one touch helper each, built here and kept with the
            // holder so that a handle can start its drag.
            itemAnimator = null
            clipChildren = false
            isNestedScrollingEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            addItemDecoration(GridSpacingDecoration(3))
            addOnItemTouchListener(TouchListener(0))
        }
        val callback = TimelineTouchCallback()
        callback.dragListener = RowDragListener()
        // The press target is the timelineView held by ElementStore when the row is created.
        callback.pressListener = CallbackAdapter(0).apply { target = ElementStore.instance.timelineView }
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(row)
        return RowHolder(row, touchHelper)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // A fresh TimelineAdapter for this row position on every bind, so a recycled row never
        // keeps another row's elements.
        holder.recyclerView.adapter = TimelineAdapter(position).apply {
            listener = SelectionListener { handle -> holder.touchHelper.startDrag(handle) }
        }
    }

    /**
     * Rebinds every row, and so rebuilds each row adapter.
     */
    fun notifyGapHelpersRemoved() {
        notifyDataSetChanged()
    }

    /**
     * Applies a drag once the finger has let go and the item is back in place: a trim handle
     * moves the start or the end of the selected element, an element moves in time and to the row
     * it was dropped on. Not before, as the rows rebound by the change would cut the helper's
     * way back short in the middle of a layout.
     */
    private inner class RowDragListener : DragListener {
        private var dragging = false
        private var lastDx = 0f
        private var lastDy = 0f

        override fun onDrag(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
            // Only translations drawn while the finger is down are kept; the frames of the way
            // back after release would otherwise overwrite the drop distance.
            if (isCurrentlyActive) {
                dragging = true
                lastDx = dX
                lastDy = dY
            }
        }

        override fun onDrop(viewHolder: RecyclerView.ViewHolder) {
            // Acts once per drag: a drop with no active frame before it changes nothing.
            if (!dragging) return
            dragging = false
            val timelineView = ElementStore.instance.timelineView ?: return
            // Pixels to microseconds, with frameWidth pixels taken as one second: frameWidth 60
            // and lastDx 30 give 500000.
            val shift = (lastDx / VideoTimelineView.frameWidth * 1e6).toLong()
            if (viewHolder is DragViewHolder) {
                val element = timelineView.selectedElement ?: return
                // The same shift in source time: speed 2 turns 500000 into 1000000.
                val sourceShift = (shift * element.speed).toLong()
                val trimmed = when (viewHolder.dragView.dragType) {
                    // dragType 1 moves the start: an audio element shifts its cut window start and
                    // shortens it by the source shift, while another element shortens its duration
                    // by the timeline shift.
                    1 -> if (element.isAudio()) {
                        element.copy(start = element.getStart() + shift, cutStart = element.cutStart + sourceShift, cutDuration = element.cutDuration - sourceShift)
                    } else {
                        element.copy(start = element.getStart() + shift, duration = element.getDuration() - shift)
                    }
                    // dragType 2 moves the end, lengthening or, for a negative shift, shortening
                    // the element; any other type changes nothing.
                    2 -> if (element.isAudio()) {
                        element.copy(cutDuration = element.cutDuration + sourceShift)
                    } else {
                        element.copy(duration = element.getDuration() + shift)
                    }
                    else -> return
                }
                ElementStore.updateElement(trimmed)
                timelineView.selectedElement = trimmed
            } else if (viewHolder is ElementViewHolder) {
                val element = timelineView.longPressElement ?: viewHolder.element ?: return
                // One row step is a row's height plus spacing on both sides: itemWidth 40 and
                // itemSpacing 3 give 46, so lastDy 70 rounds 1.52 up to two rows down.
                val step = TimelineView.itemWidth + 2 * TimelineView.itemSpacing
                val row = max(0, element.row + (lastDy / step).roundToInt())
                val moved = element.copy(row = row, start = max(0L, element.getStart() + shift))
                // Removed and then inserted so that the element moves to its new row; neither row
                // nor start can go below 0.
                ElementStore.removeElement(element.id)
                ElementStore.insertElement(moved)
                if (timelineView.selectedElement?.id == moved.id) timelineView.selectedElement = moved
                // Each ElementStore listener is dispatched so that the other views catch up with
                // the move.
                ElementStore.listeners.forEach { it.value.dispatch() }
                onScrollToPositionCallback(row)
            }
        }
    }
}
