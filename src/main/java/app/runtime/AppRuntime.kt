package app.runtime

import app.audio.DurationRegistry
import app.player.PlayerController
import app.videotimeline.FrameCache

/**
 * The app's process-wide holders: the player views share one player controller through it, and
 * the editor's timelines reach its frame cache and length through it.
 */
object AppRuntime {
    // Made on first use, which is a player view's creation on the main thread.
    private val playerController by lazy { PlayerController() }

    internal fun playerManager(): PlayerController = playerController

    fun frameCache(): FrameCache = FrameCache.instance

    fun cacheKey(second: Int, path: String): String = FrameCache.cacheKey(second, path)

    fun totalDuration(): Long = DurationRegistry.totalDuration()
}
