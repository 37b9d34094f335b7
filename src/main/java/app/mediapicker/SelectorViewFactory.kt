package app.mediapicker

import android.content.Context
import gifeditor.GifEditorPlatformView
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.HashMap
import mimoeditor.MimoEditorPlatformView
import nativeview.NativePlatformView
import photoviewer.PhotoViewerPlatformView
import videoedit.VideoEditPlatformView
import videoplayer.VideoPlayerPlatformView

/**
 * View types 0-7 need creationParams to hold a FlutterPluginBinding before create is called. Any
 * other type needs a BinaryMessenger there.
 */
internal class SelectorViewFactory : PlatformViewFactory {
    var creationParams: Any? = null
    private var viewType = 0

    constructor() : super(StandardMessageCodec.INSTANCE) {}
    constructor(viewType: Int) : this() {
        this.viewType = viewType
    }
    /**
     * This constructor selects type 8, which falls to the else branch and hands the messenger to
     * NativePlatformView.
     */
    constructor(messenger: BinaryMessenger) : this() {
        this.viewType = 8
        creationParams = messenger
    }

    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        return when (viewType){
            // Types 0-2 share SelectorPlatformView, and the last argument is its mode.
            0 -> SelectorPlatformView(context!!, id, creationParams as FlutterPluginBinding, args, 0)
            1 -> SelectorPlatformView(context!!, id, creationParams as FlutterPluginBinding, args, 1)
            2 -> SelectorPlatformView(context!!, id, creationParams as FlutterPluginBinding, args, 2)
            3 -> PhotoViewerPlatformView(context!!, id, creationParams as FlutterPluginBinding, args)
            4 -> VideoPlayerPlatformView(context!!, id, creationParams as FlutterPluginBinding, args)
            5 -> VideoEditPlatformView(context!!, id, creationParams as FlutterPluginBinding, args)
            6 -> GifEditorPlatformView(context!!, id, creationParams as FlutterPluginBinding, args)
            7 -> MimoEditorPlatformView(context!!, id, creationParams as FlutterPluginBinding, args)
            else -> {
                // args must be a HashMap. The generic types are not checked by this cast, so a map
                // with other types fails only when read.
                val params = args as HashMap<String, Any>
                requireNotNull(context)
                NativePlatformView(context, creationParams as BinaryMessenger, id, params)
            }
        }
    }


}
