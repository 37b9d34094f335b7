/*
 * Handles touches on timeline items in one of two modes, chosen by the constructor that built it.
 * Built by TimelineAdapter for a handle gap, it reports each press to the adapter's listener and
 * consumes the gesture. Built by VideoTimelineView, the first touch starts a drag-swap and lets
 * the event go on: it detaches the view's ItemTouchHelper, rebinds the list and posts a
 * DragSwapRunnable with a computed offset.
 */
package app.editortimeline

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.videotimeline.DragSwapRunnable
import app.videotimeline.VideoTimelineView
import app.util.screenWidth

class ElementTouchListener : View.OnTouchListener {

    private val owner: Any
    private val holder: RecyclerView.ViewHolder
    private val kind: Int

    constructor(owner: TimelineAdapter, holder: DragViewHolder, row: Int) {
        this.kind = 0
        this.owner = owner
        this.holder = holder
    }

    constructor(owner: VideoTimelineView, holder: RecyclerView.ViewHolder) {
        this.kind = 1
        this.owner = owner
        this.holder = holder
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        when (kind) {
            0 -> {
                if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                    (owner as TimelineAdapter)
                        .listener
                        ?.onTouchDown(holder as DragViewHolder)
                }

                return true
            }

            else -> {
                val timelineView = owner as VideoTimelineView

                // swapVideo stays raised after this, so later touches do nothing until other code
                // lowers it.
                if (!timelineView.swapVideo) {
                    timelineView.swapVideo = true
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    val event = motionEvent!!

                    timelineView.itemTouchHelper?.attachToRecyclerView(null)

                    // Elements sit at the even adapter positions from 2 on, so position 4 gives
                    // index 1.
                    val index = bindingAdapterPosition / 2 - 1

                    // One cell is two drag handles plus a frame. With a 1080 px screen, rawX 500,
                    // a 100 px cell and index 1, this is 580 + 100 + 50 = 730.
                    val translationX =
                        screenWidth() -
                                event.rawX +
                                (VideoTimelineView.dragHandleWidth * 2 +
                                        VideoTimelineView.frameWidth) * index +
                                (VideoTimelineView.dragHandleWidth * 2 +
                                        VideoTimelineView.frameWidth) / 2

                    timelineView.adapter?.notifyDataSetChanged()

                    timelineView.onDragPrepare()

                    timelineView.setDragState(RecyclerView.SCROLL_STATE_IDLE)

                    // The runnable is posted with a 20 ms delay rather than run here, so it runs
                    // on a later message after this touch handling returns.
                    timelineView.postDelayed(
                        DragSwapRunnable(
                            timelineView,
                            translationX,
                            index,
                        ),
                        20,
                    )
                }

                return false
            }
        }
    }
}
