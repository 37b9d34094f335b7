// Stand-in for ExoPlayer's Loader.Callback as talralin CallbackAdapter's time-sync callbacks implement it (onLoadError without the load times): only the members it overrides.
package exoplayer

import com.google.android.exoplayer2.upstream.Loader
import java.io.IOException

interface LoadCallback {
    fun onLoadError(task: Loader.Loadable?, error: IOException?, errorCount: Int): Loader.LoadErrorAction?

    fun onLoadCompleted(task: Loader.Loadable?, elapsedMs: Long, durationMs: Long)

    fun onLoadCanceled(task: Loader.Loadable?, elapsedMs: Long, durationMs: Long, released: Boolean)
}
