// Stand-in for the list row holder a drag-to-reorder list library passes to its drag callback: only the mode talralin CallbackAdapter.onDragRequested reads.
package unidentified

open class ItemHolder {
    var mode = 0
}
