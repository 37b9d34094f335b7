/*
 * Hosts one of three media grids as a Flutter platform view and links it to Dart through a method
 * channel and an event channel. Both channel names end in the view id, so each instance has its
 * own pair. The mode chosen at construction fixes both the grid class and the channel names.
 * onMethodCall branches on the same mode and casts view to that class before working on its
 * adapter. Method calls change the adapter's lists directly and then refresh the grid, while
 * dispose detaches both channel handlers and clears Glide's memory cache.
 */
package app.mediapicker

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CallbackAdapter
import app.bridge.MultiHandler
import app.dispatch.DelegateDispatcher
import com.talralin.flutterlocalnotifications.CallbackAdapter as NotificationCallbackAdapter
import com.bumptech.glide.Glide
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.platform.PlatformView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// mode 0: album grid, 1: photo selector, 2: video selector
internal class SelectorPlatformView(context: Context, id: Int, binding: FlutterPluginBinding, creationParams: Any?, mode: Int) :
    PlatformView, MethodCallHandler {

    var eventSink: EventChannel.EventSink? = null
    private val mContext: Context = context
    /**
     * Assigned in every branch of the init when, so its concrete class follows mode, and
     * onMethodCall's casts rely on that.
     */
    private val view: RecyclerView
    private val mode: Int = mode
    private val creationParams: Any? = creationParams
    // The view's own channels, whose handlers are cleared when the view is disposed.
    private lateinit var methodChannel: MethodChannel
    /**
     * Both channels are set in every init branch, so dispose can read them without an
     * uninitialized-property error.
     */
    private lateinit var eventChannel: EventChannel


    init {
        when (mode) {
            1 -> {
                val methodChannel = MethodChannel(binding.binaryMessenger, "axisera.tech/flutter_photo_selector_$id")
                val eventChannel = EventChannel(binding.binaryMessenger, "axisera.tech/photo_selector_event_$id")
                // creationParams must be a map holding an Int under maxSelectCount; if the key is
                // missing or holds another type, the cast throws and the view is not created.
                val maxCount = (creationParams as Map<*, *>)["maxSelectCount"] as Int


                methodChannel.setMethodCallHandler(this)
                eventChannel.setStreamHandler(MultiHandler(this, 3))
                this.methodChannel = methodChannel
                this.eventChannel = eventChannel

                // The arguments are, in order: init listener, click listener, selection listener,
                // camera listener and selection limit. The grid gives its adapter its own
                // selection dispatcher instead of the third argument.
                view = PhotoSelectorGridView(
                    context,
                    CallbackAdapter(this, 0),
                    DelegateDispatcher(this, 0),
                    DelegateDispatcher(this, 0),
                    MultiHandler(this, 3),
                    maxCount
                )

            }

            2 -> {
                val methodChannel = MethodChannel(binding.binaryMessenger, "axisera.tech/flutter_video_selector_$id")
                val eventChannel = EventChannel(binding.binaryMessenger, "axisera.tech/video_selector_event_$id")
                methodChannel.setMethodCallHandler(this)
                eventChannel.setStreamHandler(MultiHandler(this, 3))
                this.methodChannel = methodChannel
                this.eventChannel = eventChannel

                view = VideoGridView(
                    context, NotificationCallbackAdapter(this, 17),
                    DelegateDispatcher(this, 0),
                    MultiHandler(this, 3),
                    MultiHandler(this, 3)
                )

            }

            else -> {
                val methodChannel = MethodChannel(binding.binaryMessenger, "axisera.tech/flutter_album_$id")
                val eventChannel = EventChannel(binding.binaryMessenger, "axisera.tech/album_view_event_$id")

                methodChannel.setMethodCallHandler(this)
                eventChannel.setStreamHandler(MultiHandler(this, 3))
                this.methodChannel = methodChannel
                this.eventChannel = eventChannel

                view = PhotoGridView(  context, NotificationCallbackAdapter(this, 0),
                    CallbackAdapter(this, 0)
                )
            }
        }
    }

    override fun getView(): View {
        return view
    }

    /**
     * Clearing the handlers stops method calls and stream subscriptions that arrive after disposal
     * from reaching this object.
     */
    override fun dispose() {
        Glide.get(mContext).clearMemory()
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }


    /**
     * Each handled call replies true right away. For initData that happens before the scan
     * finishes, so a successful reply does not mean the grid is filled.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val scope = GlobalScope
        when (mode) {
            0 -> {
                if(call.method == "initData") {
                    val adapter = (view as PhotoGridView).adapter as PhotoGridAdapter
                    // The album scan is started on the main dispatcher.
                    scope.launch(Dispatchers.Main) {
                        ImageScanJob(adapter).scan()
                    }
                    result.success(true)
                } else {
                    result.notImplemented()
                }
            }
            1 -> {
                when(call.method) {
                    "initData" -> {
                        val adapter = (view as PhotoSelectorGridView).adapter as PhotoAdapter
                        val cacheDir = adapter.context.externalCacheDir
                        scope.launch(Dispatchers.Main) {
                            // The MediaStore query runs on the IO dispatcher so the main thread is
                            // not blocked. PhotoScanJob posts the grid refresh back to
                            // Main itself.
                            withContext(Dispatchers.IO) {
                                PhotoScanJob(adapter).load()
                            }
                        }
                        result.success(true)
                    }
                    "selectPhoto" -> {
                        // path is required; a missing argument makes the !! throw before anything
                        // changes.
                        val path = call.argument<String>("path")!!
                        val adapter = (view as PhotoSelectorGridView).adapter as PhotoAdapter
                        // The path is added only if absent, so repeating selectPhoto does not give
                        // a photo two entries or two badge numbers.
                        if (!adapter.selectedPhotos.contains(path)) {
                            adapter.selectedPhotos.add(path)
                        }
                        adapter.notifyDataSetChanged()
                        // The full selected list is reported, as it is after a tap on a cell.
                        adapter.onSelectedListener.onSelected(adapter.selectedPhotos)
                        result.success(true)
                    }
                    "unselectPhoto" -> {
                        val path = call.argument<String>("path")!!
                        val adapter = (view as PhotoSelectorGridView).adapter as PhotoAdapter
                        // Removing a path that is not selected changes nothing, but the grid is
                        // still refreshed and the list is still reported.
                        adapter.selectedPhotos.remove(path)
                        adapter.notifyDataSetChanged()
                        adapter.onSelectedListener.onSelected(adapter.selectedPhotos)
                        result.success(true)
                    }
                    "insertPhoto" -> {
                        val path = call.argument<String>("path")!!
                        val adapter = (view as PhotoSelectorGridView).adapter as PhotoAdapter
                        // The new photo goes first, right after the camera cell, so every other
                        // photo moves down one cell. Badges are unaffected because the selection
                        // stores paths, not positions.
                        adapter.photos.add(0, path)
                        adapter.notifyDataSetChanged()
                        result.success(true)
                    }
                    else -> result.notImplemented()
                }
            }
            else -> {
                when (call.method) {
                    "initData" -> {
                        val adapter = (view as VideoGridView).adapter as VideoGridAdapter
                        scope.launch(Dispatchers.Main) {
                            VideoScanJob(adapter).scan()
                        }
                        result.success(true)
                    }
                    "insertVideo" -> {
                        val path = call.argument<String>("path")!!
                        // The duration is read as a Number so that either an Int or a Long sent
                        // from Dart is accepted, then narrowed to Int.
                        val duration = 	call.argument<Number>("duration")!!.toInt()
                        val adapter = (view as VideoGridView).adapter as VideoGridAdapter
                        var found = false
                        // Duplicates are detected by comparing the path key of each video map.
                        for (data in adapter.videos) {
                            if (data["path"] == path) {
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            adapter.videos.add(
                                0, hashMapOf(
                                    "path" to path,
                                    "duration" to duration
                                )
                            )
                            // Prepending shifts every index by one. The selection is therefore
                            // cleared and the listener is told the old position and -1. For
                            // example, a selectedIndex of 3 would otherwise point at the item that
                            // used to be at 2.
                            val position = adapter.selectedIndex
                            adapter.selectedIndex = -1
                            adapter.selectionListener.onSelectionChanged(position, -1, "")
                        }
                        // The grid is refreshed even when the path was already present and nothing
                        // was added.
                        adapter.notifyDataSetChanged()
                        result.success(true)
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

}
