/*
 * Binds one overlay element to a timeline cell. The child views are looked up once in init. The
 * adapter then sets element, hides the icon, handle and label, and calls bindElement. That call
 * sizes the cell by the element's duration, marks it selected by comparing ids with the shared
 * timeline view, and shows an icon, label or preview according to the element's type. A tap makes
 * the element the timeline view's selection.
 */
package app.editortimeline

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.audio.ElementStore
import app.timeline.ElementType
import app.timeline.OverlayItem
import app.videotimeline.VideoTimelineView
import com.axisera.tiaoyu.R
import kotlin.math.ceil

/**
 * Element cell; its child views are looked up once per holder.
 */
class ElementViewHolder(layout: RelativeLayout) : RecyclerView.ViewHolder(layout) {

    val iconView: ImageView
    val dragHandle: ImageView
    val labelView: TextView
    val previewView: ElementPreviewView
    /**
     * Set by the adapter before bindElement; while it is null, bindElement only resets the
     * background.
     */
    var element: OverlayItem? = null

    init {
        iconView = layout.requireViewById(R.id.element_icon)
        dragHandle = layout.requireViewById(R.id.element_drag_handle_view)
        labelView = layout.requireViewById(R.id.element_label_view)
        previewView = layout.requireViewById(R.id.element_preview_view)
    }

    /** Shows the element as no longer selected. */
    fun deselect() {
        itemView.isSelected = false
    }

    fun bindElement() {
        // The background is set before the null check, so a holder without an element still gets
        // the selector.
        itemView.setBackgroundResource(R.drawable.element_view_selector)
        val currentElement = element ?: return

        // The cell is as long as the element lasts; a tap selects the element.
        itemView.layoutParams = RecyclerView.LayoutParams(
            ceil(currentElement.effectiveDuration / 1e6 * VideoTimelineView.frameWidth).toInt(),
            TimelineView.itemWidth,
        )
        val timelineView = ElementStore.instance.timelineView
        // Selection is matched by id, so another instance with the same id still shows as
        // selected.
        itemView.isSelected = timelineView?.selectedElement?.id == currentElement.id
        itemView.setOnClickListener { timelineView?.selectedElement = currentElement }
        // Cleared on every bind so a recycled holder drops its old image; only the Image case sets
        // it again.
        previewView.setImageBitmap(null)

        when (currentElement.type) {
            ElementType.Music, ElementType.Audio -> {
                iconView.setImageResource(R.drawable.element_icon_audio)
                iconView.visibility = View.VISIBLE
                labelView.text = currentElement.audioName
                labelView.visibility = View.VISIBLE
            }
            ElementType.Filter -> {
                iconView.setImageResource(R.drawable.element_icon_filter)
                iconView.visibility = View.VISIBLE
                labelView.text = currentElement.filterType.name
                labelView.visibility = View.VISIBLE
            }
            // Text shows no icon, so the icon stays as the adapter left it, invisible.
            ElementType.Text -> {
                labelView.text = currentElement.text
                labelView.visibility = View.VISIBLE
            }
            // Image makes neither the icon nor the label visible.
            ElementType.Image -> previewView.setImageBitmap(currentElement.bitmap)
        }
    }
}
