// Stand-in for the kotlinx StateFlow implementation behind MultiHandler kind 6: only the raw state read and the compare-and-set it uses; no behaviour.
package coroutines

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicStateFlow(initialState: Any?) {
    fun compareAndSet(expect: Any?, update: Any?): Boolean = true

    companion object {
        val stateUpdater: AtomicReferenceFieldUpdater<AtomicStateFlow, Any?>
            get() = throw UnsupportedOperationException()
    }
}
