package app.editortimeline

import androidx.recyclerview.widget.RecyclerView

/** Told of every drawn step of a drag in an element row, with the translation drawn. */
interface DragListener {
    fun onDrag(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean)

    /** The dragged item is back in place after the release: the drop can change the rows now. */
    fun onDrop(viewHolder: RecyclerView.ViewHolder) {}
}
