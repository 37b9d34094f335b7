// Stand-in for CameraX's DeferrableSurface lock and termination completer: only what TaggedDispatcher.attach (tag 1) touches; no behaviour.
package app.surface

import androidx.concurrent.futures.CallbackToFutureAdapter

class DeferrableSurface {
    val lock = Any()
    var terminationCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
}
