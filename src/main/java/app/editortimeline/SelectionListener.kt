package app.editortimeline

/** Told when a finger goes down on a trim handle of a row. */
fun interface SelectionListener {
    fun onTouchDown(holder: DragViewHolder)
}
