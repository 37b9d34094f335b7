package app.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.screenWidth
import com.axisera.tiaoyu.MainApplication

/**
 * The blank space before the first second and after the last one of a timeline row, so that both
 * ends can be scrolled to the middle of the screen. kind is 5 for the start and 1 for the end.
 */
class RulerView(height: Int, val kind: Int) : View(MainApplication.appContext) {

    init {
        layoutParams = RecyclerView.LayoutParams(margin, height)
    }

    fun setOffsetAndHeight(offset: Int, height: Int) {
        layoutParams = RecyclerView.LayoutParams(offset, height)
    }

    companion object {
        /** Half the screen: the playhead stands in the middle. */
        val margin: Int
            get() = screenWidth() / 2
    }
}
