/*
 * Finds the clips that carry sound, hands them to a background thread for PCM work, and holds the
 * resulting players. scanTracks probes each of PlaybackController's clips with MediaExtractor and
 * posts an AudioSegment to the handler thread started in init. drop removes players and frees
 * their paths for a later scan. The single instance is built lazily, and building it registers it
 * with the playback controller and other registries.
 */
package app.audio

import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.HandlerThread
import android.os.Message
import app.export.AudioType
import app.handler.RenderHandler
import app.timeline.AudioSegment
import java.util.Collections

class PcmTrackManager {
    val videoPcmTracks: MutableList<AudioTrackPlayer> = Collections.synchronizedList(mutableListOf<AudioTrackPlayer>())
    val audioPcmTracks: MutableList<AudioTrackPlayer> = Collections.synchronizedList(mutableListOf<AudioTrackPlayer>())
    /**
     * Used as an ordered set of paths. scanTracks skips paths present here and drop removes them;
     * nothing in this class adds to it.
     */
    val pendingPaths = LinkedHashMap<String, Unit>()
    val decoders = LinkedHashMap<String, Unit>()
    /** Each decoded source path's PCM file. */
    val cache = LinkedHashMap<String, String>()
    val handler: RenderHandler

    var videoTrack: AudioTrackPlayer? = null
    var audioTrack: AudioTrackPlayer? = null

    // Queues every film track with an audio stream whose path is not known yet
    fun scanTracks() {
        val tracks = PlaybackController.instance.tracks
        // A file the extractor can't open throws out of the loop once the finally block has run,
        // so later clips are not scanned.
        tracks.forEach { track ->
            if (track.isEmpty) return@forEach
            val path = track.path
            val extractor = MediaExtractor()
            var audioTrackIndex = -1
            try {
                extractor.setDataSource(path)
                for (index in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(index)
                    if (format.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/")) {
                        audioTrackIndex = index
                        break
                    }
                }
            } finally {
                // Released also when the file can't be read.
                extractor.release()
            }
            // Only whether an audio stream exists matters here; its index is not passed on.
            if (audioTrackIndex >= 0) {
                val segment = AudioSegment(
                    AudioType.FILM,
                    track.path,
                    track.position,
                    track.start,
                    track.duration,
                    track.minTime,
                    track.maxTime,
                    track.volume,
                    track.speed,
                )
                // The check doesn't add the path, so two clips sharing one path in the same scan
                // are both queued when that path isn't pending yet.
                if (path !in pendingPaths) enqueue(segment)
            }
        }
    }

    fun enqueue(track: AudioSegment) {
        handler.sendMessage(
            Message().apply {
                // Messages are handled in order on the Pcm Action Thread, after enqueue has
                // returned.
                what = 0
                obj = track
            },
        )
    }

    /** Drops the players in tracks that gone picks, and forgets their paths so that they may be queued again. */
    fun drop(tracks: MutableList<AudioTrackPlayer>, gone: (AudioTrackPlayer) -> Boolean) {
        tracks.removeIf { player -> gone(player).also { if (it) pendingPaths.remove(player.track.audioPath) } }
    }

    companion object {
        @JvmField
        val eventChannels = ArrayList<ItemWrapper>()
        /**
         * Built once, on first access and under a lock, so the init below runs only once.
         */
        val instance: PcmTrackManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PcmTrackManager() }
    }

    init {
        val handlerThread = HandlerThread("Pcm Action Thread")
        handlerThread.start()
        handler = RenderHandler(this, handlerThread.looper, 3)
        // PlaybackController.setState calls every listener in this list, so the manager learns of
        // each play state change.
        PlaybackController.listeners.add(PcmStateListener(this, 0))
        ElementStore.listeners[ActionKind.AUDIO] = ActionRunner(this, 0)
        DurationRegistry.providers[MediaType.AUDIO] = AudioDurationProvider(this, 0)
    }
}
