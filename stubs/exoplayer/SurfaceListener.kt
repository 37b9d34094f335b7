// Stand-in for ExoPlayer's internal video-surface listener (ExoPlayerImpl's component listener): only the owner call TaskRunnable kind 1 makes; no behaviour.
package exoplayer

class SurfaceListener(@JvmField val owner: Owner) {
    class Owner {
        fun clearSurface(surface: Any?) {}
    }
}
