package app.audio

/** The timeline's length: the clips', or longer when some audio runs past them. */
object DurationRegistry {
    val providers = HashMap<MediaType, AudioDurationProvider>()

    fun videoDuration(): Long = PlaybackController.instance.tracks.sumOf { it.playbackDuration }

    fun totalDuration(): Long = maxOf(videoDuration(), providers.values.maxOfOrNull { it.duration() } ?: 0L)
}
