// Stand-in for CameraX's DeferrableSurface internals: only what TaskRunner kind 1 reads (termination future, lock, use count, closed flag, debug counters); no behaviour.
package B

import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

class C_2 {
    lateinit var e: Future<*>
    val a = Any()
    var b = 0
    var c = false

    fun e(count: Int, total: Int, message: String) {}

    companion object {
        @JvmField val j = AtomicInteger()
        @JvmField val i = AtomicInteger()
    }
}
