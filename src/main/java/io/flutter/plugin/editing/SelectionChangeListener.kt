package io.flutter.plugin.editing

import android.content.Context
import app.mediapicker.VideoGridView

/**
 * kind 9, with a VideoGridView as target, is the video grid's selection listener.
 */
class SelectionChangeListener(val kind: Int, val target: Any?, val context: Context, val flag: Boolean) {
    /** The picked path ("" when the pick is cleared) goes to the grid's OnSelectedListener. */
    fun onSelectionChanged(oldPosition: Int, newPosition: Int, path: String) {
        (target as VideoGridView).onSelectedListener.onPathSelected(path)
    }
}
