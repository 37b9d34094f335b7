package app.video.plugin

import android.graphics.Point
import app.timeline.ActionType
import app.timeline.OverlayItem
import app.timeline.PlayState

/**
 * Listens to the editor: playback state, clip actions, the timeline position, export events and
 * the selected element. Only the selection change must be given, so a two-argument lambda makes
 * one; the rest do nothing unless overridden.
 */
fun interface EditorListener {
    fun onSelectionChanged(element: OverlayItem?, position: Point)

    fun onStateChanged(state: PlayState) {}

    fun onPlay() {}

    fun onPause() {}

    fun onAction(action: ActionType) {}

    /** position is the timeline position in µs. */
    fun onPosition(position: Long) {}

    fun onEvent(state: Int, message: String, error: Boolean) {}
}
