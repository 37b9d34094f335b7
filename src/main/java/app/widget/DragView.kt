package app.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R

/**
 * A gap between two items of a timeline row. dragType 0 is a plain gap; 1 and 2 are the handles
 * that move the start and the end of the selected item.
 */
class DragView(height: Int, val kind: Int) : View(MainApplication.appContext) {

    private var type = 0

    val dragType: Int
        get() = type

    init {
        layoutParams = RecyclerView.LayoutParams(0, height)
    }

    fun setDragType(type: Int) {
        this.type = type
        setBackgroundResource(if (type == 0) R.color.timeline_gap_color else R.color.timeline_handle_color)
    }
}
