// Stand-in for the merged interface of TaggedDispatcher.score (an ExoPlayer decoder score callback); which interface really declared it is unknown.
package exoplayer

interface ScoreProvider {
    fun score(info: Any?): Int
}
