package app.editortimeline

/** Keeps the timelines scrolled together: told when one of them is touched or scrolled by the user. */
interface ScrollSyncListener {
    fun onTimelineDragStart()

    fun onTimelineScroll(x: Int)
}
