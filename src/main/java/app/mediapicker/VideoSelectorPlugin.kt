/*
 * Registers a platform-view factory under a fixed view-type string, so Flutter can embed the video
 * selector. The factory, built with 2, receives the plugin binding before registration.
 */
package app.mediapicker

import io.flutter.embedding.engine.plugins.FlutterPlugin

class VideoSelectorPlugin: FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(
            "axisera.tech/flutter_video_selector",
            SelectorViewFactory(2).also { it.pluginBinding = binding }
        )
    }

    /**
     * Nothing is released or unregistered on detach.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }
}
