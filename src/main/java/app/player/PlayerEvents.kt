package app.player

/**
 * Sends whether the player plays now: value 1 while playing, 0 otherwise.
 */
internal fun sendIsPlaying(controller: PlayerController) {
    controller.onEvent?.invoke("isPlaying", if (controller.player.isPlaying) 1.0 else 0.0)
}

/**
 * Sends the player's new state: 1 idle, 2 buffering, 3 ready, 4 ended.
 */
internal fun sendPlaybackState(controller: PlayerController) {
    controller.onEvent?.invoke("playbackState", controller.player.playbackState.toDouble())
}
