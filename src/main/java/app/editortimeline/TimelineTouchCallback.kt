/*
 * Drives ItemTouchHelper drags in the editor's track rows. When a drag starts, it reports a press
 * through pressListener; when the drag ends, clearView reports a drop to dragListener and then the
 * end of the press. While drawing, gap items (view type 0) move only sideways: their offset is
 * turned into time, clamped against the selected element's neighbours and length, and turned back
 * into pixels. Element items (type 1) move freely sideways and snap vertically to whole row steps.
 * Each drawn offset is also passed to dragListener.onDrag, and edge auto-scroll speeds up with
 * overshoot distance and with time.
 */
package app.editortimeline

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.audio.ElementStore
import app.timeline.start
import app.videotimeline.VideoTimelineView
import com.axisera.tiaoyu.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sign

class TimelineTouchCallback : ItemTouchHelper.Callback() {

    /**
     * Pixel size of R.dimen.convert_scroll_unit, read on first use; -1 means it has not been read
     * yet.
     */
    private var scrollUnit = -1

    var dragListener: DragListener? = null

    var pressListener: ElementPressListener? = null

    /** A long press picked up an element of the row. */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The row is taken from the holder's own adapter, which must be a TimelineAdapter.
            val row = (viewHolder.bindingAdapter as TimelineAdapter).trackIndex
            pressListener?.onPressChanged(viewHolder, true, row, viewHolder.bindingAdapterPosition)
        }
    }

    /** The drag is over and the item is back in place. */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val row = (recyclerView.adapter as TimelineAdapter).trackIndex
        // The drop is reported before the press end.
        dragListener?.onDrop(viewHolder)
        pressListener?.onPressChanged(viewHolder, false, row, viewHolder.bindingAdapterPosition)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int = makeMovementFlags(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
        0,
    )

    /**
     * Accepts every target and moves no data itself.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean = true

    override fun interpolateOutOfBoundsScroll(
        recyclerView: RecyclerView,
        viewSize: Int,
        viewSizeOutOfBounds: Int,
        totalSize: Int,
        msSinceStartScroll: Long,
    ): Int {
        if (scrollUnit == -1) {
            scrollUnit =
                recyclerView.resources.getDimensionPixelSize(R.dimen.convert_scroll_unit)
        }

        val baseSpeed = scrollUnit

        val absDistance = abs(viewSizeOutOfBounds)
        val direction = sign(viewSizeOutOfBounds.toFloat()).toInt()

        // The factor min(1, |viewSizeOutOfBounds| / viewSize) - 1 lies in [-1, 0], so factor^5 + 1
        // runs from 0 (no overshoot) to 1 (a full view size or more). For example, a ratio of 0.5
        // gives -0.5, then -0.03125 + 1 = 0.96875, which is 19 px with a unit of 20.
        val outOfBoundsFactor =
            min(1f, 1f * absDistance / viewSize) - 1f
        val scrollAmount =
            ((outOfBoundsFactor.pow(5) + 1f) * (direction * baseSpeed)).toInt()

        // Ramps the speed up over the first two seconds of the drag
        val timeFactor = if (msSinceStartScroll > 2000) 1f else msSinceStartScroll / 2000f

        // At 1000 ms the factor is 0.5^5 = 0.03125, so the 19 px from the example above becomes 0
        // and the 1 px floor below takes over.
        val value = (timeFactor.pow(5) * scrollAmount).toInt()

        // The result is never 0, so auto-scroll always advances at least 1 px. A zero
        // viewSizeOutOfBounds falls through to -1.
        if (value == 0) {
            return if (viewSizeOutOfBounds > 0) 1 else -1
        }

        return value
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Turns a handle drag of dX pixels into a clamped offset for the selected element's start
     * (dragType 1) or end (dragType 2). It returns 0 when nothing is selected; for any other type,
     * dX comes back unclamped and rounded.
     */
    private fun calculateXTranslation(
        dragType: Int,
        dX: Float,
    ): Float {
        var translationX = 0f

        val selectedElement = ElementStore.instance.timelineView!!.selectedElement
        if (selectedElement != null) {
            // Find the selected element's node in its row's linked list
            var node = ElementStore.buckets[selectedElement.row]
            // If the selected element is not in the list, node ends up null, so no neighbours
            // limit the move.
            while (node != null && selectedElement.id != node.element.id) {
                node = node.next
            }

            val selectedElementPrior = node?.prior?.element
            val selectedElementNext = node?.next?.element

            var minTime = 0L
            var maxTime = Long.MAX_VALUE

            // Converts pixels to time: frameWidth pixels span 1e6, scaled by speed. With
            // frameWidth 100 and speed 1, a dX of 50 gives 500000.
            var distance =
                (dX * selectedElement.speed / VideoTimelineView.frameWidth * 1000000).toLong()

            when (dragType) {
                1 -> {
                    // The start may not move back past the prior element's end, or before 0 for
                    // the first element.
                    minTime = selectedElementPrior?.run {
                        start + effectiveDuration
                    } ?: 0L

                    // An audio element also may not start before the point where its uncut audio
                    // would begin.
                    if (selectedElement.isAudio()) {
                        minTime = max(
                            minTime,
                            (selectedElement.start - selectedElement.cutStart / selectedElement.speed).toLong(),
                        )
                    }

                    // This keeps at least 500000 of length, which is half of what one frameWidth
                    // spans.
                    maxTime = selectedElement.start + selectedElement.effectiveDuration -
                            500000

                    // Example: start 2,000,000, length 3,000,000 and a prior element ending at
                    // 1,500,000 allow starts from 1,500,000 to 4,500,000, so a drag of -1,000,000
                    // is clamped to -500,000.
                    val targetStart = selectedElement.start + distance

                    if (targetStart < minTime) {
                        distance = minTime - selectedElement.start
                    }
                    if (targetStart > maxTime) {
                        distance = maxTime - selectedElement.start
                    }
                }

                2 -> {
                    minTime =
                        selectedElement.start + 500000

                    // The end may not run into the next element's start; the last element has no
                    // limit here.
                    maxTime = selectedElementNext?.start ?: Long.MAX_VALUE

                    if (selectedElement.isAudio()) {
                        val absoluteStart =
                            selectedElement.start - selectedElement.cutStart / selectedElement.speed

                        // An audio element also may not end past the end of its whole source
                        // audio, scaled by speed.
                        if (absoluteStart + selectedElement.audioTime / selectedElement.speed < maxTime) {
                            maxTime =
                                (absoluteStart + selectedElement.audioTime / selectedElement.speed).toLong()
                        }
                    }

                    val targetEnd =
                        selectedElement.start + selectedElement.effectiveDuration + distance

                    if (targetEnd < minTime) {
                        distance = minTime - (selectedElement.start + selectedElement.effectiveDuration)
                    }
                    if (targetEnd > maxTime) {
                        distance = maxTime - (selectedElement.start + selectedElement.effectiveDuration)
                    }
                }
            }

            // Converts back to pixels using the inverse of the conversion above, rounded to whole
            // pixels; 500000 at speed 1 and frameWidth 100 gives 50.
            translationX =
                (distance / 1E6f *
                        VideoTimelineView.frameWidth /
                        selectedElement.speed).roundToInt().toFloat()
        }

        return translationX
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        // These numbers are TimelineAdapter's view types: 0 for gaps and 1 for elements.
        when (viewHolder.itemViewType) {
            0 -> {
                val dragType = (viewHolder as DragViewHolder).dragView.dragType

                val translationX = calculateXTranslation(dragType, dX)

                super.onChildDraw(
                    c, recyclerView, viewHolder,
                    translationX, 0f,
                    actionState, isCurrentlyActive,
                )

                dragListener?.onDrag(
                    viewHolder,
                    translationX,
                    0f,
                    isCurrentlyActive,
                )
            }

            1 -> {
                var translationY = 0f

                val longPressedElement = ElementStore.instance.timelineView!!.longPressElement

                if (longPressedElement != null) {
                    val verticalSpacing =
                        (TimelineView.itemSpacing * 2 + TimelineView.itemWidth).toFloat()

                    // One row step is a row plus spacing on both sides. A dY of 1.54 steps down
                    // rounds to 2 rows.
                    val offset = (dY / verticalSpacing).roundToInt()

                    // A move above row 0 stops at row 0, so row 1 dragged up 3 steps gets -1 step.
                    translationY =
                        if (longPressedElement.row + offset >= 0) {
                            offset * verticalSpacing
                        } else {
                            -longPressedElement.row * verticalSpacing
                        }
                }

                super.onChildDraw(
                    c, recyclerView, viewHolder,
                    dX, translationY,
                    actionState, isCurrentlyActive,
                )

                dragListener?.onDrag(
                    viewHolder,
                    dX,
                    translationY,
                    isCurrentlyActive,
                )
            }

            else -> {
                // Padding items are drawn without any offset and as inactive.
                super.onChildDraw(
                    c, recyclerView, viewHolder,
                    0f, 0f,
                    actionState, false,
                )
            }
        }
    }
}
