package app.videotimeline

/**
 * Where the playhead of the video timeline stands: the clip index, the time inside that clip and
 * the time from the timeline's start, both in microseconds of playback.
 */
data class VideoPosition(val index: Int, val time: Long, val position: Long)
