// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver, as TaggedDispatcher.attach names it: only the member it overrides; no behaviour.
package app.plugin

import androidx.concurrent.futures.CallbackToFutureAdapter

interface PluginListener {
    fun attach(executionContext: CallbackToFutureAdapter.Completer<Any?>): String
}
