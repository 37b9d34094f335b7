/*
 * Holds one clip's timeline state: its source path, trim window, placement, speed, volume, frame
 * geometry, transitions and transform. Clip length on the timeline is derived from the trim length
 * and speed. The companion builds blank filler clips that all point at one shared file.
 */
package app.timeline

import app.crash.Constants

/**
 * Speed divides cutDuration; for example, cutDuration 2,000,000 at speed 2.0 gives
 * playbackDuration 1,000,000. Both transfer durations default to 25 × 10000 = 250,000.
 */
data class Video(
        var path: String = "",
        var start: Long = 0L,
        var cutStart: Long = 0L,
        var cutDuration: Long = 0L,
        val minTime: Long = 0L,
        val maxTime: Long = 0L,
        var volume: Double = 1.0,
        var duration: Long = 0L,
        var frameTime: Long = 0L,
        var frameCount: Int = 0,
        var frameWidth: Int = 0,
        var frameHeight: Int = 0,
        var frameRate: Double = 0.0,
        var originalRotation: Int = 0,
        var outputFrameWidth: Int = 0,
        var outputFrameHeight: Int = 0,
        var speed: Double = 1.0,
        val isBlank: Boolean = false,
        val isEmpty: Boolean = false,
        var startTransferType: TransferType = TransferType.None,
        var endTransferType: TransferType = TransferType.None,
        val startTransferDuration: Long = 25 * 10000L,
        val endTransferDuration: Long = 25 * 10000L,

        var scaleRatio: Float = 1F,
        var translateX: Float = 0F,
        var translateY: Float = 0F,
        /** Where the clip starts on the timeline, in µs. */
        var position: Long = 0L,
        var adjustRotation: Int = 0
) {

    // cut duration scaled by playback speed
    val playbackDuration get() = (cutDuration / speed).toLong()

    /**
     * gap sets cutDuration and duration to the same value and keeps speed 1.0, so playbackDuration
     * equals the requested duration.
     */
    companion object {
        // Built from Constants.baseDir when the companion is first initialized.
        val BK_VIDEO_PATH = "${Constants.baseDir}/bk.mp4"

        /** A blank stretch of the timeline, played from the blank clip. */
        fun gap(duration: Long) = Video(path = BK_VIDEO_PATH, cutDuration = duration, duration = duration, isBlank = true)
    }

}
