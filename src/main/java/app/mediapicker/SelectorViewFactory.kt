/*
 * Creates the native view for each Flutter platform-view request, choosing the class from the
 * viewType fixed when the factory was built. Types 0, 1 and 2 give SelectorPlatformView in the
 * matching mode, 4 gives a camera view, 5 a video view, and any other value a player view.
 * Creation arguments are decoded with StandardMessageCodec and passed to the view unchanged.
 */
package app.mediapicker

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import app.camera.CameraPlatformView
import app.player.PlayerPlatformView
import app.video.plugin.VideoPlatformView

/**
 * Every view type needs pluginBinding to hold a FlutterPluginBinding before create is called.
 */
internal class SelectorViewFactory : PlatformViewFactory {
    /**
     * Typed as Any?, but create casts it to FlutterPluginBinding for every view type.
     */
    var pluginBinding: Any? = null
    private var viewType = 0

    /**
     * The no-argument constructor leaves viewType at 0, which is the album mode.
     */
    constructor() : super(StandardMessageCodec.INSTANCE) {}
    constructor(viewType: Int) : this() {
        this.viewType = viewType
    }

    /**
     * context must not be null; every branch applies !! to it.
     */
    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        return when (viewType){
            0 -> SelectorPlatformView(context!!, id, pluginBinding as FlutterPluginBinding, args, 0)
            1 -> SelectorPlatformView(context!!, id, pluginBinding as FlutterPluginBinding, args, 1)
            2 -> SelectorPlatformView(context!!, id, pluginBinding as FlutterPluginBinding, args, 2)
            4 -> CameraPlatformView(context!!, id, pluginBinding as FlutterPluginBinding, args)
            5 -> VideoPlatformView(context!!, id, pluginBinding as FlutterPluginBinding, args)
            else -> PlayerPlatformView(context!!, id, pluginBinding as FlutterPluginBinding, args)
        }
    }


}
