// Stand-in for the merged interface of TaggedDispatcher.invoke (ExoPlayer's listener event, tags 22-29); which interface really declared it is unknown.
package exoplayer

interface TrackListener {
    fun invoke(t: Any?)
}
