package app.audio

import android.graphics.Point
import app.timeline.OverlayItem
import app.video.plugin.EditorListener
import app.video.plugin.PlaybackSession

/** Starts manager's PCM players with the preview, each from the timeline position. */
class PcmStateListener(val manager: PcmTrackManager, val kind: Int) : EditorListener {
    override fun onSelectionChanged(element: OverlayItem?, position: Point) {}

    override fun onPlay() {
        val position = PlaybackSession.timelinePosition()
        // A player plays once, so each play gets new ones.
        for (players in listOf(manager.videoPcmTracks, manager.audioPcmTracks)) {
            players.replaceAll { old ->
                old.stop()
                AudioTrackPlayer(old.track).apply { seekTo(position) }
            }
        }
    }
}
