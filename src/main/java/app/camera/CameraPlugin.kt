/*
 * On attach to the engine, registers a SelectorViewFactory, given the plugin binding, under the
 * view type axisera.tech/flutter_camera; detaching does nothing.
 */
package app.camera

import app.mediapicker.SelectorViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin

class CameraPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val registry = binding.platformViewRegistry
        val factory = SelectorViewFactory(4)
        factory.pluginBinding = binding
        registry.registerViewFactory("axisera.tech/flutter_camera", factory)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
