// Stand-in for the ExoPlayer helper whose alternate type TaggedDispatcher.score compares; no behaviour.
package app.request

import app.player.SessionInfo

object HostUtils {
    fun alternateType(info: SessionInfo): Int = 0
}
