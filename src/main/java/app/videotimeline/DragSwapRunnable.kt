package app.videotimeline

import androidx.recyclerview.widget.LinearLayoutManager
import app.widget.RulerView

/**
 * Starts moving a clip once the timeline has switched to one cell per clip: scrolls so that the
 * clip stands under the finger, then hands it to the drag helper.
 */
class DragSwapRunnable(
    private val timeline: VideoTimelineView,
    private val translationX: Float,
    private val index: Int,
) : Runnable {

    override fun run() {
        (timeline.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(0, -(translationX - RulerView.margin).toInt())
        timeline.post {
            timeline.itemTouchHelper?.attachToRecyclerView(timeline)
            // In this mode the clips follow the start padding: clip i is at position i + 1.
            val holder = timeline.findViewHolderForAdapterPosition(index + 1) ?: return@post
            timeline.itemTouchHelper?.startDrag(holder)
        }
    }
}
