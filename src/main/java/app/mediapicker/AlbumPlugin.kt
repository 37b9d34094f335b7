/*
 * Registers, when attached to a Flutter engine, a platform view factory in album-grid mode (view
 * type 0) under the id that Dart uses to create the album view.
 */
package app.mediapicker

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding

class AlbumPlugin: FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        val registry = binding.platformViewRegistry
        val factory = SelectorViewFactory(0)
        factory.pluginBinding = binding
        registry.registerViewFactory("axisera.tech/flutter_album", factory)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }
}
