// Stand-in for the ExoPlayer listener that TaggedDispatcher.invoke tags 22-26 call: only the members they call.
package exoplayer


interface MetadataConsumer {
    fun onTrackInfo(info: TrackInfo)

    fun onMediaFrame(frame: MediaFrame)

    fun onCue(cue: Cue)

    fun onSubtitle(subtitle: Subtitle)
}
