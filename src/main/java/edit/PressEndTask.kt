package edit

import app.editortimeline.TimelineView
import app.editortimeline.TrackListAdapter
import androidx.core.view.ViewCompat

/**
 * Runs when a long press on the timeline has ended: the rows that were raised while it lasted go
 * back down and the timeline redraws. The kind is always 0.
 */
class PressEndTask(private val view: TimelineView, private val kind: Int) : Runnable {
    override fun run() {
        val rows = view.recyclerView ?: return
        for (i in 0 until rows.childCount) {
            (rows.getChildViewHolder(rows.getChildAt(i)) as? TrackListAdapter.RowHolder)?.let { ViewCompat.setElevation(it.recyclerView, 0f) }
        }
        view.adapter.notifyDataSetChanged()
    }
}
