/*
 * A RecyclerView that shows videos in a four-column grid with 1dp decoration spacing. It backs the
 * grid with a VideoGridAdapter that receives a new SelectionChangeListener built around this view.
 */
package app.mediapicker

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.axisera.tiaoyu.R

class VideoGridView(context: Context, val onInitDataListener: OnInitDataListener, val onClickedListener: OnClickedListener, val onSelectedListener: OnSelectedListener, val onSelectedCameraListener: OnSelectedCameraListener) : RecyclerView(
    context, null) {
    init {
        val adapter = VideoGridAdapter(context, onInitDataListener, onClickedListener, io.flutter.plugin.editing.SelectionChangeListener(9, this, context, false), onSelectedCameraListener)
        setAdapter(adapter)
        setBackgroundColor(app.util.colorOf(R.color.picker_background))
        setHasFixedSize(true)
        isNestedScrollingEnabled = false
        // Four columns, against the five of the photo grid.
        layoutManager = GridLayoutManager(context, 4)
        clipToPadding = false
        addItemDecoration(GridSpacingDecoration(2))
    }
}
