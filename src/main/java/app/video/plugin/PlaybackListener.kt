package app.video.plugin

/** PlaybackController's listeners are EditorListeners. */
typealias PlaybackListener = EditorListener
