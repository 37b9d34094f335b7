// Stand-in for the ExoPlayer internal whose data TaggedDispatcher.invoke tag 27 copies into a session; no behaviour.
package exoplayer

class UploadSource {
    val data: Any? = null
}
