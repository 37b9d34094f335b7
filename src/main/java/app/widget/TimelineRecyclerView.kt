package app.widget

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** The vertical list of element rows inside TimelineView; it never scrolls by itself. */
class TimelineRecyclerView(context: Context) : RecyclerView(context) {

    init {
        overScrollMode = OVER_SCROLL_NEVER
    }
}
