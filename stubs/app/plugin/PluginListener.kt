// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver and Completer, as TaggedDispatcher.attach names them: only the member it overrides; no behaviour.
package app.plugin

interface PluginListener {
    fun attach(executionContext: PluginResult): String
}

class PluginResult
