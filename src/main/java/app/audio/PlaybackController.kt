package app.audio

import android.os.Message
import android.util.Size
import app.render.BlurRenderer
import app.timeline.FilterType
import app.timeline.PlayState
import app.timeline.Video
import app.videotimeline.FrameCache
import app.video.plugin.PlaybackListener
import app.video.plugin.PlaybackSession

/**
 * Owns the timeline tracks, the current play state and the active session, and forwards play,
 * pause, seek and stop requests to the session's decoders and renderer.
 */
class PlaybackController {

    var session: PlaybackSession? = null

    @JvmField
    var state: PlayState? = null

    var tracks = ArrayList<Video>()

    var volume: Float = 0f

    var muted: Boolean = false
        set(value) {
            field = value
            // The clips' own sound goes silent or back to each clip's volume.
            PcmTrackManager.instance.videoPcmTracks.forEach { it.audioTrack?.setVolume(if (value) 0f else it.track.volume.toFloat()) }
        }

    /** Dart's canvas units to render pixels, for the elements' bitmaps. */
    var scale = 1f

    val isPlaying get() = state == PlayState.Play

    /**
     * Rebuilt on every access, so getTrackCount and getTrack each redo the merge and gap padding.
     */
    val mergedTracks: ArrayList<Video>
        get() {
            val merged = ArrayList<Video>()
            var currentTrack: Video? = null

            // Adjacent tracks merge when path, volume, speed and every transform match and the
            // previous start + duration equals the next start. Example: start 0, duration 5
            // followed by start 5, duration 3 gives one track of duration 8.
            tracks.forEachIndexed { index, current ->
                val matches = currentTrack?.let { contiguousTrack ->
                    contiguousTrack.path == current.path &&
                        contiguousTrack.volume == current.volume &&
                        contiguousTrack.speed == current.speed &&
                        contiguousTrack.scaleRatio == current.scaleRatio &&
                        contiguousTrack.translateX == current.translateX &&
                        contiguousTrack.translateY == current.translateY &&
                        contiguousTrack.adjustRotation == current.adjustRotation &&
                        contiguousTrack.start + contiguousTrack.duration == current.start
                } ?: false

                if (matches) {
                    val mergedTrack = currentTrack!!
                    val extendedTrack = with(mergedTrack) {
                        copy(
                            duration = duration + current.duration,
                        )
                    }
                    merged[merged.lastIndex] = extendedTrack
                    currentTrack = extendedTrack
                } else {
                    // Entries are copies, so extending a merged duration does not change the
                    // entries in tracks.
                    merged += current.copy()
                    currentTrack = current.copy()
                }
            }

            // Pads the rest of the timeline after the video with gap segments of at most 10000000 each
            val gapDuration = DurationRegistry.totalDuration() - DurationRegistry.videoDuration()
            val gaps: ArrayList<Video>
            // When the timeline is shorter than the video, no gaps are added; a difference of zero
            // also yields none.
            if (gapDuration < 0L) {
                gaps = ArrayList()
            } else {
                val offset = DurationRegistry.videoDuration()
                gaps = ArrayList()
                // Example: a gap of 25000000 gives gaps at offset and offset + 10000000, then a
                // 5000000 remainder at offset + 20000000.
                val remainder = gapDuration % 10000000L
                val fullGaps = gapDuration / 10000000L
                for (gapIndex in 0L until fullGaps) {
                    val gap = Video.gap(10000000L)
                    gap.position = 10000000L * gapIndex + offset
                    gaps.add(gap)
                }
                if (remainder > 0L) {
                    val gap = Video.gap(remainder)
                    gap.position = offset + gapDuration - remainder
                    gaps.add(gap)
                }
            }
            merged.addAll(gaps)

            return merged
        }

    fun getTrackCount(): Int {
        return mergedTracks.size
    }

    fun getTrack(index: Int): Video {
        val result: Video
        with(mergedTracks) {
            // An index past the end returns an empty Video instead of throwing; a negative index
            // still throws.
            result = if (index < size) get(index) else Video()
        }
        return result
    }

    fun setState(state: PlayState) {
        // The state is stored before notifying, so listeners reading isPlaying see the new value.
        // Idle and End reach listeners only through onStateChanged.
        this.state = state
        for (listener in listeners) {
            listener.onStateChanged(state)
            when (state) {
                PlayState.Idle -> {}
                PlayState.Play -> listener.onPlay()
                PlayState.End -> {}
                PlayState.Pause -> listener.onPause()
            }
        }
    }

    /**
     * Takes the preview view and the clips; the preview shows the first frame, idle, and plays at
     * once when autoPlay is set.
     */
    fun setup(session: PlaybackSession, autoPlay: Boolean, videos: List<Video>, scale: Float) {
        this.session = session
        this.scale = scale
        setState(PlayState.Idle)
        updateVideos(ArrayList(videos))
        if (autoPlay) play()
    }

    fun play() {
        // After the end the decoders have stopped: the clips play again from the start.
        if (state == PlayState.End) {
            FrameCache.instance.timeline?.positionUs = 0L
            session?.seekTo(0, 0L)
        }
        setState(PlayState.Play)
        session?.decoders?.peekFirst()?.messageHandler?.sendEmptyMessage(1)
    }

    /** The preview shows the filter type over the video until it is set back to None. */
    fun setFilterType(filterType: FilterType) {
        session?.renderer?.renderHandler?.sendMessage(Message().apply {
            what = 4
            obj = filterType
        })
    }

    fun stop() {
        val renderer = session?.renderer ?: return
        // Without a session or a live render thread, stop does nothing.
        if (renderer.renderThread.isAlive) {
            renderer.renderHandler.sendMessage(Message().apply {
                what = 2
            })
        }
    }

    fun pause() {
        // Listeners are notified even when there is no session.
        setState(PlayState.Pause)
        val activeSession = session ?: return
        val pool = activeSession.decoders

        pool.currentDecoder().messageHandler?.sendEmptyMessage(2)
        // Both the current decoder and the last one in the pool are paused.
        pool.peekLast().messageHandler?.sendEmptyMessage(2)

        val manager = PcmTrackManager.instance
        manager.videoPcmTracks.forEach { player: AudioTrackPlayer -> player.pauseTrack() }
        manager.audioPcmTracks.forEach { player: AudioTrackPlayer -> player.pauseTrack() }
    }

    /**
     * Seeks to current timeline position.
     *
     * @param forceSeek If true, pending seeks are replaced and the seek is always sent.
     *                  If false, a seek within 100 ms of the previous one is skipped.
     */
    fun seek(forceSeek: Boolean) {
        if (tracks.isEmpty()) return

        val activeSession = session ?: return

        // Throws if there is no active timeline.
        val pos = FrameCache.instance.timeline!!.videoPosition
        val resolved = PlaybackSession.resolvePosition(pos.index, pos.time)
        val seekUs = resolved.positionUs
        val seekTrackIndex = resolved.trackIndex

        // The in-place seek is used only when the target track is already loaded in a live
        // decoder; otherwise the session reloads at the target track.
        if (activeSession.currentIndex == seekTrackIndex &&
            activeSession.decoders.currentDecoder().state.trackIndex == activeSession.currentIndex &&
            activeSession.decoders.currentDecoder().decodeThread.isAlive
        ) {
            val decoder = activeSession.decoders.currentDecoder()

            // Guard: skip a non-forced seek that follows the previous one too closely
            if (!forceSeek && System.currentTimeMillis() - decoder.lastSeekTime < 100L) return
            // The time is recorded only for seeks that are sent, so skipped seeks do not extend
            // the window.
            decoder.lastSeekTime = System.currentTimeMillis()

            decoder.seekPending = forceSeek
            // Converts timeline time to source time. Example: seekUs 2000000 at speed 2 with start
            // 500000 gives 4500000.
            decoder.seekPosition = (seekUs * decoder.video.speed + decoder.video.start).toLong()

            val handler = decoder.messageHandler
            // A forced seek drops queued seeks so that only the latest position is applied.
            if (forceSeek) handler?.removeMessages(3)
            handler?.sendMessage(Message().apply {
                what = 3
                obj = mapOf(
                    "position" to seekUs,
                    "forceSeek" to forceSeek,
                )
            })
        } else {
            activeSession.seekTo(seekTrackIndex, seekUs)
        }
    }

    fun sendUpdate(update: BlurRenderer) {
        val renderer = session?.renderer ?: return
        if (renderer.renderThread.isAlive) {
            val handler = renderer.renderHandler
            // Only the newest update stays queued; older pending ones are dropped.
            handler.removeMessages(7)
            handler.sendMessage(Message().apply {
                what = 7
                obj = update
            })
        }
    }

    companion object {
        @JvmField
        val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PlaybackController() }
        val instance: PlaybackController by lazyInstance

        /** The editor's clips, as the timelines read them. */
        val tracks: ArrayList<Video> get() = instance.tracks

        /**
         * Shared by all instances, including PcmTrackManager's listener.
         */
        @JvmField
        val listeners = ArrayList<PlaybackListener>()
        fun defaultSize() = Size(640, 640)

        val registry = DurationRegistry

        /**
         * The clips changed: each one's timeline position follows from those before it, their
         * sound is scanned for PCM, and the preview starts over at the first clip.
         */
        fun updateVideos(videos: ArrayList<Video>) {
            var position = 0L
            videos.forEach {
                it.position = position
                position += it.playbackDuration
            }
            instance.tracks = videos
            PcmTrackManager.instance.scanTracks()
            instance.session?.seekTo(0, 0L)
        }
    }
}
