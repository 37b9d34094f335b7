/*
 * Backs the photo-selection grid, where cell 0 is a camera entry and cell n shows photos[n-1].
 * Tapping a photo toggles it in selectedPhotos, which keeps the order of selection, up to
 * maxSelectCount. Other code fills and changes both public lists directly and then calls
 * notifyDataSetChanged. Each change made by a tap redraws every cell and reports the whole
 * selected list to onSelectedListener. Taps on a cell's preview area and on the camera cell go to
 * their own listeners.
 */
package app.mediapicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.axisera.tiaoyu.R
import com.bumptech.glide.Glide
import java.io.File
import java.util.ArrayList
import app.dispatch.DelegateDispatcher

/**
 * maxSelectCount only limits selections made by tapping a cell; it is not checked when
 * selectedPhotos is changed from outside.
 */
class PhotoAdapter(
    val context: Context,
    val onInitDataListener: OnInitDataListener,
    val onClickedListener: OnClickedListener,
    val onSelectedListener: DelegateDispatcher,
    val onSelectedCameraListener: OnSelectedCameraListener,
    val maxSelectCount: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * File paths in display order; the photo at index i is drawn at grid position i + 1.
     */
    val photos: ArrayList<String> = ArrayList<String>()
    /**
     * Kept in the order of selection; a photo's badge number is its index here plus one.
     */
    val selectedPhotos: ArrayList<String> = ArrayList<String>()


    override fun getItemCount(): Int {
        // the first cell is the camera entry
        return photos.size+1
    }

    /**
     * Every cell uses the same layout, and the position alone decides whether the photo views or
     * the camera view are shown.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val root = (holder as PhotoViewHolder).view
        val item = root.findViewById<FrameLayout>(R.id.itemCamera)!!
        val cameraView = root.findViewById<FrameLayout>(R.id.camera)!!
        val preview = root.findViewById<RelativeLayout>(R.id.preview)!!
        val imageView = root.findViewById<ImageView>(R.id.image)!!
        val indexImage = root.findViewById<ImageView>(R.id.index_icon)!!
        val indexView = root.findViewById<TextView>(R.id.index_view)!!
        // For example, position 1 shows photos[0].
        if (position != 0) {
            item.visibility = View.VISIBLE
            cameraView.visibility = View.INVISIBLE
            val path = photos[position-1]
            Glide.with(context).load(File(path)).centerCrop().into(imageView)
            // Linear search for the badge number, e.g. with selectedPhotos [a, b] and path b,
            // selectedIndex is 1 and the badge shows "2".
            var selectedIndex = -1
            for (index in selectedPhotos.indices) {
                if (path == selectedPhotos[index]) {
                    selectedIndex = index
                    break
                }
            }
            // A blank path never shows a badge, even if it is in selectedPhotos.
            if (!path.isBlank() && selectedIndex != -1) {
                indexView.text = (selectedIndex + 1).toString()
                indexView.background = context.getDrawable(R.drawable.preview_selected_num_bg)
                indexImage.visibility = View.VISIBLE
            } else {
                indexView.text = ""
                indexView.background = context.getDrawable(R.drawable.preview_num_bg)
                indexImage.visibility = View.INVISIBLE
            }
            // Tapping the preview area passes the path on without changing the selection.
            preview.setOnClickListener(View.OnClickListener {
                onClickedListener.onClicked(path)
            })
            // A selected photo is removed. An unselected one is added only while the list is below
            // the limit: with a limit of 9 and 9 selected, the tap leaves the list as it is but
            // still redraws and reports. Removing an item renumbers every later one (removing a
            // from [a, b, c] makes b show "1"), which is why every cell is redrawn.
            item.setOnClickListener(View.OnClickListener {
                if (selectedPhotos.contains(path)) {
                    selectedPhotos.remove(path)
                } else if (selectedPhotos.size < maxSelectCount) {
                    selectedPhotos.add(path)
                }
                notifyDataSetChanged()
                onSelectedListener.onSelected(selectedPhotos)
            })
        } else {
            // The camera cell hides the photo views and only forwards taps to the camera listener.
            item.visibility = View.INVISIBLE
            cameraView.visibility = View.VISIBLE
            cameraView.setOnClickListener(View.OnClickListener {
                onSelectedCameraListener.onCameraSelected()
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.photo_item_list, null)
        val result = PhotoViewHolder(view)
        // Holders are never recycled, so each one keeps its own views; listeners are still set
        // again on every bind.
        result.setIsRecyclable(false)
        return result
    }
}
