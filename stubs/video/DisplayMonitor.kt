// Stand-in for ExoPlayer's VideoFrameReleaseHelper.DisplayHelper that talralin CallbackAdapter lists as a supertype: only the two members it overrides.
package video

import media.DisplayListener

interface DisplayMonitor {
    fun register(listener: DisplayListener)

    fun unregister()
}
