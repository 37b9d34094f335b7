package app.runtime

import app.player.PlayerController

/**
 * The app's process-wide holders: the player views share one player controller through it.
 */
object AppRuntime {
    // Made on first use, which is a player view's creation on the main thread.
    private val playerController by lazy { PlayerController() }

    internal fun playerManager(): PlayerController = playerController
}
