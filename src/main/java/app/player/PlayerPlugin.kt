/*
 * Registers a platform view factory under the player view type when attached to a Flutter engine.
 * The engine's plugin binding is set on the factory before registration, so it is already present
 * when Flutter requests the first view.
 */
package app.player

import app.mediapicker.SelectorViewFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin

class PlayerPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val viewFactory = SelectorViewFactory(6)
        viewFactory.pluginBinding = binding
        binding.platformViewRegistry.registerViewFactory(
            "axisera.tech/flutter_player",
            viewFactory
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

}
