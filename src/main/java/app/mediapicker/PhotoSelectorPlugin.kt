/*
 * Registers, when attached to a Flutter engine, a platform view factory in photo-selector mode
 * (view type 1) under the id that Dart uses to create the selector view.
 */
package app.mediapicker

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding

class PhotoSelectorPlugin: FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        val registry = binding.platformViewRegistry
        val factory = SelectorViewFactory(1)
        factory.pluginBinding = binding
        registry.registerViewFactory("axisera.tech/flutter_photo_selector", factory)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }
}
