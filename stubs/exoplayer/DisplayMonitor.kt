// Stand-in for ExoPlayer's VideoFrameReleaseHelper.DisplayHelper that talralin CallbackAdapter lists as a supertype: only the two members it overrides.
package exoplayer


interface DisplayMonitor {
    fun register(listener: DisplayListener)

    fun unregister()
}
