/*
 * Binds photoPaths to grid cells. Each cell loads its file through Glide with center crop and gets
 * a PreviewClickListener carrying the path and 0.
 */
package app.mediapicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.axisera.tiaoyu.R
import com.bumptech.glide.Glide
import java.io.File

class PhotoGridAdapter(val context: Context, val onInitDataListener: OnInitDataListener, val onSelectedListener: OnSelectedListener) : RecyclerView.Adapter<PhotoViewHolder>() {
    val photoPaths = mutableListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        // Inflating with a null parent means the layout root's parent-based layout params are not
        // applied.
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.image_picker, null)
        val photoViewHolder = PhotoViewHolder(itemView)
        // setIsRecyclable(false) keeps this holder out of RecyclerView's reuse pool.
        photoViewHolder.setIsRecyclable(false)
        return photoViewHolder
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        //动态加载视图
        val itemView: View = holder.itemView
        val image = itemView.findViewById<ImageView>(R.id.image)!!

        // Adapter positions index photoPaths directly, since getItemCount is its size.
        val path = photoPaths[position]

        Glide.with(context).load(File(path))
            .centerCrop().into(image)

        image.setOnClickListener(PreviewClickListener(this, path,0))
    }

    override fun getItemCount(): Int {
        return photoPaths.size
    }
}
