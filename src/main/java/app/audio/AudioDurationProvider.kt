package app.audio

/** How long the editor's music and recordings run: the end of the last of manager's audio tracks, in µs. */
class AudioDurationProvider(val manager: PcmTrackManager, val kind: Int) {
    fun duration(): Long = manager.audioPcmTracks.maxOfOrNull { it.track.start + (it.track.cutDuration / it.track.speed).toLong() } ?: 0L
}
