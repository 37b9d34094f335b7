/*
 * Binds a camera cell at position 0 followed by one cell per entry in videos, so adapter position
 * p shows videos[p - 1]. Each video cell loads its thumbnail with Glide and shows the duration as
 * minutes:seconds. It shows the selection tip only when its position equals selectedIndex. It also
 * attaches a selection listener and a preview listener carrying 1.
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
import kotlin.math.ceil

class VideoGridAdapter(
    val context: Context, val onInitDataListener: OnInitDataListener,
                       val onClickedListener: OnClickedListener,
                       val selectionListener: io.flutter.plugin.editing.SelectionChangeListener,
                val onCameraSelectedListener: OnSelectedCameraListener) : RecyclerView.Adapter<VideoViewHolder>() {
    /**
     * Each map carries the keys "path" and "duration", as filled by VideoScanJob.
     */
    val videos = mutableListOf<Map<String, Any?>>()
    /**
     * Holds an adapter position, which counts the camera cell. The value -1 matches no cell.
     */
    var selectedIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.video_picker, null)
        val videoViewHolder = VideoViewHolder(itemView)
        videoViewHolder.setIsRecyclable(false)
        return videoViewHolder
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        //动态加载视图
        val itemView = holder.itemView

        val doCapture = itemView.findViewById<FrameLayout>(R.id.do_capture)!!
        val cameraPlaceholder = itemView.findViewById<FrameLayout>(R.id.camera_placeholder)!!
        val selectedVideo = itemView.findViewById<RelativeLayout>(R.id.selected_video)!!

        // The camera cell shows only the placeholder and returns before any lookup in videos.
        if (position == 0) {
            doCapture.visibility = View.INVISIBLE
            cameraPlaceholder.visibility = View.VISIBLE
            cameraPlaceholder.setOnClickListener {
                onCameraSelectedListener.onCameraSelected()
            }
            return
        }

        doCapture.visibility = View.VISIBLE
        cameraPlaceholder.visibility = View.INVISIBLE
        val videoThumb = itemView.findViewById<ImageView>(R.id.image)!!
        val selection = itemView.findViewById<ImageView>(R.id.selection)!!
        val duration = itemView.findViewById<TextView>(R.id.duration)!!
        val tip = itemView.findViewById<ImageView>(R.id.tip)!!

        val path = videos[position - 1]["path"].toString()
        // The stored duration is turned into text and parsed back, so a value that is not numeric
        // throws here.
        val durationValue = Integer.parseInt(videos[position - 1]["duration"].toString())

        Glide.with(context).load(File(path)).centerCrop().into(videoThumb)

        // 毫秒转换为 分:秒 显示
        val totalSeconds = ceil(durationValue / 1000.0).toInt()
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60.0).toInt() % 60
        duration.text = if (minutes < 60) com.bumptech.glide.MetadataLoaderCallback.twoDigits(minutes) + ":" + com.bumptech.glide.MetadataLoaderCallback.twoDigits(seconds)
        else com.bumptech.glide.MetadataLoaderCallback.twoDigits(totalSeconds / 3600 % 60) + ":" + com.bumptech.glide.MetadataLoaderCallback.twoDigits(minutes) + ":" +
                com.bumptech.glide.MetadataLoaderCallback.twoDigits(seconds)

        // A blank path always shows the unselected background with the tip hidden.
        val visibility = if (path.isNotBlank()) {
            if (position == selectedIndex) {
                tip.setImageResource(R.drawable.icon_selector_tip)
                tip.background = context.getDrawable(R.drawable.bg_video_selected)
                View.VISIBLE
            } else {
                tip.setImageBitmap(null)
                tip.background = context.getDrawable(R.drawable.bg_video_unselected)
                View.INVISIBLE
            }
        } else {
            tip.setImageBitmap(null)
            tip.background = context.getDrawable(R.drawable.bg_video_unselected)
            View.INVISIBLE
        }

        selection.visibility = visibility

        // Passes the adapter position, not the index into videos.
        selectedVideo.setOnClickListener(SelectVideoClickListener(this, position, path))
        doCapture.setOnClickListener(PreviewClickListener(this, path,1))
    }

    override fun getItemCount(): Int {
        // The extra slot is the camera cell, so an empty list still yields one item.
        return videos.size + 1
    }
}
