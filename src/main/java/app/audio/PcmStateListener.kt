package app.audio

import android.graphics.Point
import app.timeline.OverlayItem
import app.video.plugin.EditorListener
import app.video.plugin.PlaybackSession
import java.util.Collections

/**
 * Starts manager's PCM players with the preview: each one when the playhead reaches its segment's
 * start, from the timeline position.
 */
class PcmStateListener(val manager: PcmTrackManager, val kind: Int) : EditorListener {
    /** This play's players whose segment the playhead has not reached yet. */
    private val waiting: MutableList<AudioTrackPlayer> = Collections.synchronizedList(ArrayList())

    override fun onSelectionChanged(element: OverlayItem?, position: Point) {}

    override fun onPlay() {
        waiting.clear()
        // A player plays once, so each play gets new ones.
        for (players in listOf(manager.videoPcmTracks, manager.audioPcmTracks)) {
            players.replaceAll { old ->
                old.stop()
                AudioTrackPlayer(old.track).also { waiting += it }
            }
        }
        onPosition(PlaybackSession.timelinePosition())
    }

    override fun onPosition(position: Long) {
        if (!PlaybackController.instance.isPlaying) return
        waiting.removeIf { player -> (player.track.start <= position).also { if (it) player.seekTo(position) } }
    }
}
