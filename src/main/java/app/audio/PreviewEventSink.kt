package app.audio

import android.graphics.Point
import app.timeline.OverlayItem
import app.timeline.PlayState
import app.video.plugin.EditorListener
import app.video.plugin.VideoPlatformView

/** Sends the preview's position, its play state, the timeline's selection and the export's events to view's Dart side. */
class PreviewEventSink(val view: VideoPlatformView) : EditorListener {
    /** The selected element as addElement answers it, or null when none is, and where it is on the window. */
    override fun onSelectionChanged(element: OverlayItem?, position: Point) {
        view.eventSink?.success(mapOf("selection" to element?.toMap(), "x" to position.x, "y" to position.y))
    }

    override fun onPosition(position: Long) {
        view.eventSink?.success(mapOf("position" to position))
    }

    override fun onStateChanged(state: PlayState) {
        view.eventSink?.success(mapOf("playState" to state.ordinal))
    }

    override fun onEvent(state: Int, message: String, error: Boolean) {
        view.eventSink?.success(mapOf("state" to state, "message" to message, "error" to error))
    }
}
