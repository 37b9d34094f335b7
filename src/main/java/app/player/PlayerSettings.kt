package app.player

/**
 * The player's default settings, held lazily by PlayerController; nothing reads them yet.
 */
internal class PlayerSettings
