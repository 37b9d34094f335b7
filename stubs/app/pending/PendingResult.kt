// Stand-in for a ListenableFuture as TaggedDispatcher.apply and attach use it: only addListener.
package app.pending

import java.util.concurrent.Executor

interface PendingResult<T> {
    fun addListener(listener: Runnable, executor: Executor)
}
