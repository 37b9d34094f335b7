package app.player

/**
 * The EventBus event PlayerPlatformView subscribes to; the first one marks the view as handled.
 */
class MessageEvent
