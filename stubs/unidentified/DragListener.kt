// Stand-in for a drag-to-reorder list library's drag callback that talralin CallbackAdapter lists as a supertype: only the two members it overrides.
package unidentified

interface DragListener {
    fun onDragRequested(holder: ItemHolder)

    fun onItemStateChanged(viewHolder: ItemHolder, active: Boolean, from: Int, to: Int)
}
