// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver, as TaggedDispatcher.attach names it: only the member it overrides; no behaviour.
package concurrentfutures

import androidx.concurrent.futures.CallbackToFutureAdapter

interface Resolver {
    fun attach(executionContext: CallbackToFutureAdapter.Completer<Any?>): String
}
