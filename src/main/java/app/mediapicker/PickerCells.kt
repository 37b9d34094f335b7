package app.mediapicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PhotoViewHolder(val view: View) : RecyclerView.ViewHolder(view)

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/**
 * A tap on a cell's preview area. kind 0: a cell of PhotoGridAdapter, whose path goes to its
 * selected listener; kind 1: a cell of VideoGridAdapter, whose path goes to its clicked listener.
 */
class PreviewClickListener(private val adapter: RecyclerView.Adapter<*>, private val path: String, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (adapter as PhotoGridAdapter).onSelectedListener.onPathSelected(path)
            else -> (adapter as VideoGridAdapter).onClickedListener.onClicked(path)
        }
    }
}

/**
 * A tap on a video's selection area picks that video, or clears the pick when it is the picked one.
 * Either way the grid is redrawn and the selection listener told.
 */
class SelectVideoClickListener(private val adapter: VideoGridAdapter, private val position: Int, private val path: String) : View.OnClickListener {
    override fun onClick(v: View) {
        val oldPosition = adapter.selectedIndex
        adapter.selectedIndex = if (oldPosition == position) -1 else position
        adapter.notifyDataSetChanged()
        adapter.selectionListener.onSelectionChanged(oldPosition, adapter.selectedIndex, if (adapter.selectedIndex == -1) "" else path)
    }
}

/** After an image scan: the grid shows the paths found and its init listener is told how many. */
fun showScannedImages(adapter: PhotoGridAdapter) {
    adapter.notifyDataSetChanged()
    adapter.onInitDataListener.onDataInitialized(adapter.photoPaths.size)
}

/** After a video scan: the grid shows the videos found and its init listener is told how many. */
fun showScannedVideos(adapter: VideoGridAdapter) {
    adapter.notifyDataSetChanged()
    adapter.onInitDataListener.onDataInitialized(adapter.videos.size)
}
