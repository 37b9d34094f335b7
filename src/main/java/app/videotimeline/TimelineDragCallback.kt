/*
 * Handles horizontal dragging of timeline cells through ItemTouchHelper. onMove reports reorders
 * of view type 4 to the drag listener. onChildDraw limits trim-handle drags on view type 0 to the
 * selected track's bounds and copies each drawn offset to the listener.
 * interpolateOutOfBoundsScroll scrolls at a fixed step only in swapVideo mode. lastDx keeps the
 * previous frame's offset between onChildDraw calls, so each frame's change can be measured on its
 * own.
 */
package app.videotimeline

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.audio.PlaybackController
import app.runtime.AppRuntime
import app.dispatch.DelegateDispatcher
import app.util.screenWidth
import kotlin.math.sign

class TimelineDragCallback(dragListener: DelegateDispatcher) :
    ItemTouchHelper.Callback() {
    /**
     * Offset from the previous onChildDraw of a type 0 cell. It is reset to 0 whenever a drag hits
     * its limit.
     */
    var lastDx = 0f
    /**
     * The dispatcher passed in is stored and used as an ItemDragListener.
     */
    val dragListener: ItemDragListener = dragListener

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Only left and right drags are enabled. Swipe flags are 0, so onSwiped is never
        // triggered.
        val flags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(flags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Cells of different view types never trade places.
        if (viewHolder.itemViewType != target.itemViewType) return false

        // Other matching types are accepted but not reported to the listener.
        if (viewHolder.itemViewType == 4) {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            dragListener.onItemMove(from, to)
        }

        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun interpolateOutOfBoundsScroll(
        recyclerView: RecyclerView,
        viewSize: Int,
        viewSizeOut: Int,
        totalSize: Int,
        msSinceStartScroll: Long
    ): Int {
        val timeline = AppRuntime.frameCache().timeline!!
        // Outside swapVideo mode the list never scrolls by itself when a drag nears an edge.
        if (!timeline.swapVideo) return 0
        // Forward scrolling stops once the last child starts left of half of screenWidth(). Backward
        // scrolling stops once child 2 starts right of it.
        if (viewSizeOut > 0) {
            val view = recyclerView.layoutManager?.getChildAt(recyclerView.layoutManager!!.childCount - 1)
            if (view != null) {
                val pos = IntArray(2)
                view.getLocationInWindow(pos)
                if (pos[0] < screenWidth() / 2) return 0
            }
        }
        if (viewSizeOut < 0) {
            val view = recyclerView.layoutManager?.getChildAt(2)
            if (view != null) {
                val pos = IntArray(2)
                view.getLocationInWindow(pos)
                if (pos[0] > screenWidth() / 2) return 0
            }
        }
        // Returns 10 or -10 pixels per call, following the sign of viewSizeOut. A viewSizeOut of 0
        // gives 0.
        return 10 * sign(viewSizeOut.toDouble()).toInt()
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        when (viewHolder.itemViewType) {
            0 -> {
                val timelineView = AppRuntime.frameCache().timeline!!
                // With no selected track, nothing is drawn or reported for this cell.
                if (timelineView.getSelectedVideoIndex() == -1) return

                val gapHolder = viewHolder as GapHolder
                val selectedVideoIndex = timelineView.getSelectedVideoIndex()
                val videos = PlaybackController.tracks
                val video = videos[selectedVideoIndex]
                val diffX = (dX - lastDx).toDouble()
                val dragView = gapHolder.dragView
                // Converts this frame's pixel change to source microseconds. With frameWidth 100
                // and speed 2, a 25 px move gives 1_000_000 * (25 * 2 / 100) = 500_000.
                val deltaUs = (1000000 * (diffX * video.speed / VideoTimelineView.frameWidth.toFloat())).toInt()

                // dragType 1 moves the start and stops before cutStart would reach minTime.
                // dragType 2 moves the end and stops before the cut end would reach maxTime. Both
                // stop if the cut would shrink to 0.5 s or less. Drawing at offset 0 and resetting
                // lastDx snaps the cell back.
                if (dragView.dragType == 1 && (video.cutStart + deltaUs <= video.minTime || video.cutDuration - deltaUs <= 500000)) {
                    super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        0f,
                        dY,
                        actionState,
                        false
                    )
                    dragListener.onChildDraw(viewHolder, 0f, dY, false)
                    lastDx = 0f
                    return
                } else if (dragView.dragType == 2 && (video.cutStart + video.cutDuration + deltaUs >= video.maxTime || video.cutDuration + deltaUs <= 500000)) {
                    super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        0f,
                        dY,
                        actionState,
                        false
                    )
                    dragListener.onChildDraw(viewHolder, 0f, dY, false)
                    lastDx = 0f
                    return
                }

                // While the end handle moves, any scroll the list is running is halted.
                if (dragView.dragType == 2) {
                    recyclerView.stopScroll()
                }

                super.onChildDraw(
                    canvas,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )

                dragListener.onChildDraw(viewHolder, dX, dY, isCurrentlyActive)
                // Saved so the next frame's deltaUs counts only new movement.
                lastDx = dX
            }
            // Types 4 and 1 follow the finger freely and are copied to the listener.
            4, 1 -> {
                super.onChildDraw(
                    canvas,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                dragListener.onChildDraw(viewHolder, dX, dY, isCurrentlyActive)
            }
            else -> super.onChildDraw(
                canvas,
                recyclerView,
                viewHolder,
                0f,
                0f,
                actionState,
                false
            )
        }
    }
}
