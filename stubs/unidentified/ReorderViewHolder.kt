// Stand-in for a drag-to-reorder list library's row holder: only the drag handle talralin CallbackAdapter.onDragRequested reads; no behaviour.
package unidentified

import android.view.View

class ReorderViewHolder(val handleView: View) : ItemHolder()
