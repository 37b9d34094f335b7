/*
 * A RecyclerView that shows photos in a five-column grid, backed by a PhotoGridAdapter, on the
 * picker background colour.
 */
package app.mediapicker

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.axisera.tiaoyu.R

class PhotoGridView(context: Context, val onInitDataListener: OnInitDataListener, val onSelectedListener: OnSelectedListener) : RecyclerView(
    context, null) {
    init {
        val adapter = PhotoGridAdapter(context, onInitDataListener, onSelectedListener)
        setAdapter(adapter)
        setBackgroundColor(app.util.colorOf(R.color.picker_background))
        // Changes to the adapter's content do not resize the RecyclerView itself.
        setHasFixedSize(true)
        isNestedScrollingEnabled = false
        layoutManager = GridLayoutManager(context, 5)
        clipToPadding = false
        // Mode 0 spaces all sides with dp(2.0f), against the dp(1.0f) of mode 2.
        addItemDecoration(GridSpacingDecoration(0))
    }
}
