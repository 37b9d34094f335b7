package app.timeline2

import androidx.recyclerview.widget.RecyclerView

/** Told of every drawn step of a drag in an element row, with the translation drawn. */
interface DragListener {
    fun onDrag(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean)
}
