// Stand-in for CameraX's DeferrableSurface lock and termination completer: only what TaggedDispatcher.attach (tag 1) touches; no behaviour.
package app.surface

import app.plugin.PluginResult

class DeferrableSurface {
    val lock = Any()
    var terminationCompleter: PluginResult? = null
}
