package app.editortimeline

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when an element of a row is picked up by a long press (pressed) and when it is let go;
 * itemPosition is its adapter position in the row.
 */
interface ElementPressListener {
    fun onPressChanged(viewHolder: RecyclerView.ViewHolder, pressed: Boolean, rowPosition: Int, itemPosition: Int)

    fun onPressCleared(viewHolder: RecyclerView.ViewHolder)
}
