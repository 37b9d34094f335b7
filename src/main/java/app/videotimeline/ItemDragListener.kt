package app.videotimeline

import androidx.recyclerview.widget.RecyclerView

/** Edits the clips while the video timeline is dragged: a reorder, a trim or a move. */
interface ItemDragListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onChildDraw(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean)
}
