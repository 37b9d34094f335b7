// Stand-in for ExoPlayer's Loader.Callback, Loadable and Loader.DONT_RETRY as talralin CallbackAdapter's time-sync callbacks name them: only the members it overrides or reads.
package loading

import java.io.IOException
import retry.RetryDecision

interface LoadCallback {
    fun onLoadError(task: LoadTask?, error: IOException?, errorCount: Int): RetryDecision?

    fun onLoadCompleted(task: LoadTask?, elapsedMs: Long, durationMs: Long)

    fun onLoadCanceled(task: LoadTask?, elapsedMs: Long, durationMs: Long, released: Boolean)
}

class LoadTask

object TaskLoader {
    @JvmField
    val DONT_RETRY = RetryDecision()
}
