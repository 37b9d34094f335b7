// Stand-in for a drag-to-reorder list library's drag helper: only the call talralin CallbackAdapter.onDragRequested makes; no behaviour.
package unidentified

class ItemDragHelper {
    fun startDrag(holder: ItemHolder) {}
}
