package app.video.plugin

import android.content.Context
import app.mediapicker.SelectorViewFactory
import app.editortimeline.TimelineFramesPlatformView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * The editor's platform views: the preview (`axisera.tech/flutter_video`, a VideoPlatformView)
 * and the timelines under it (`axisera.tech/flutter_timeline`).
 */
class EditorPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val factory = SelectorViewFactory(5)
        factory.pluginBinding = binding
        binding.platformViewRegistry.registerViewFactory("axisera.tech/flutter_video", factory)
        binding.platformViewRegistry.registerViewFactory(
            "axisera.tech/flutter_timeline",
            object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                override fun create(context: Context?, id: Int, args: Any?): PlatformView =
                    TimelineFramesPlatformView(context!!, id, binding, args)
            },
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
