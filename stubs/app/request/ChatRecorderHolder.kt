// Stand-in for the merged interface of TaggedDispatcher.score (an ExoPlayer decoder score callback); which interface really declared it is unknown.
package app.request

interface ChatRecorderHolder {
    fun score(info: Any?): Int
}
