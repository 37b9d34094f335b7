package app.settings

import app.audio.PlaybackController

/** The editor project's settings that an export reads. */
object ProjectSettings {
    fun current() = this

    /** The clips' own sound is off (videoVolumeOff). */
    val muteFilm: Boolean get() = PlaybackController.instance.muted
}
