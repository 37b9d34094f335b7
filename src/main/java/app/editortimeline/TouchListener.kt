/*
 * Tells listeners a drag has started whenever a finger goes down on a RecyclerView. The kind value
 * picks which of two static listener collections is notified. It never takes over the gesture.
 */
package app.editortimeline

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.videotimeline.VideoTimelineView

/**
 * A kind of 0 notifies the TimelineView.listeners, and any other value notifies
 * VideoTimelineView.scrollListeners.
 */
class TouchListener (val kind: Int) : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    TimelineView.listeners.forEach { callback: ScrollSyncListener -> callback.onTimelineDragStart() }
                }
                // Returning false in both branches leaves every event with the RecyclerView and
                // its children, so normal scrolling continues after listeners are told.
                return false
            }
            else -> {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    VideoTimelineView.scrollListeners.forEach { callback: ScrollSyncListener -> callback.onTimelineDragStart() }
                }
                return false
            }
        }
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }
}
