package app.valvono

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.timeline.OverlayItem
import com.axisera.tiaoyu.R

/**
 * Element cell; its child views are looked up once per holder.
 */
class ElementViewHolder(layout: RelativeLayout) : RecyclerView.ViewHolder(layout) {

    val iconView: ImageView
    val dragHandle: ImageView
    val labelView: TextView
    val previewView: ElementPreviewView
    var element: OverlayItem? = null

    init {
        iconView = layout.findViewById(R.id.element_icon)
        dragHandle = layout.findViewById(R.id.element_drag_handle_view)
        labelView = layout.findViewById(R.id.element_label_view)
        previewView = layout.findViewById(R.id.element_preview_view)
    }

    fun bindElement() {
        // The background is set before the null check, so a holder without an element still gets
        // the selector.
        itemView.setBackgroundResource(R.drawable.element_view_selector)
        val currentElement = element ?: return

        when (currentElement.type) {
        }
    }
}
