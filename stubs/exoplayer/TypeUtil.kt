// Stand-in for the ExoPlayer helper whose alternate type TaggedDispatcher.score compares; no behaviour.
package exoplayer

object TypeUtil {
    fun alternateType(info: SessionInfo): Int = 0
}
