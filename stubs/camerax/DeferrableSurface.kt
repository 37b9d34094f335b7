// Stand-in for CameraX's DeferrableSurface internals: only what TaskRunner kind 1 and TaggedDispatcher.attach (tag 1) read and set (lock, termination
// future and completer, use count, closed flag, global debug counters); no behaviour.
package camerax

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

class DeferrableSurface {
    lateinit var terminationFuture: Future<*>
    var terminationCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
    val lock = Any()
    var useCount = 0
    var closed = false

    fun printGlobalDebugCounts(totalCount: Int, usedCount: Int, message: String) {}

    companion object {
        @JvmField val totalCount = AtomicInteger()
        @JvmField val usedCount = AtomicInteger()
    }
}
