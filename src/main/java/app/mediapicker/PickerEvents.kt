package app.mediapicker

import io.flutter.plugin.common.EventChannel

// The view's listeners send its events to Dart through the event sink that its callback keeps; while
// Dart does not listen, they are dropped.

/** The photo selector's {"dataInitialized": "", "count": n}. */
internal class PhotoSelectorItemSelectedListener(private val view: SelectorPlatformView) : OnInitDataListener {
    override fun onDataInitialized(count: Int) {
        view.eventSink?.success(mapOf("dataInitialized" to "", "count" to count))
    }
}

/** The video selector's {"dataInitialized": "", "count": n}. */
internal class VideoItemClickListener(private val view: SelectorPlatformView) : OnInitDataListener {
    override fun onDataInitialized(count: Int) {
        view.eventSink?.success(mapOf("dataInitialized" to "", "count" to count))
    }
}

/** The album's {"dataInitialized": "", "count": n}. */
internal class AlbumItemClickListener(private val view: SelectorPlatformView) : OnInitDataListener {
    override fun onDataInitialized(count: Int) {
        view.eventSink?.success(mapOf("dataInitialized" to "", "count" to count))
    }
}

/** The photo selector's {"clickPath": path}. */
internal class PhotoSelectorItemClickListener(private val view: SelectorPlatformView) : OnClickedListener {
    override fun onClicked(path: String) {
        view.eventSink?.success(mapOf("clickPath" to path))
    }
}

/** The video selector's {"selectPath": path}. */
internal class VideoSelectedListener(private val view: SelectorPlatformView) : OnSelectedListener {
    override fun onPathSelected(path: String) {
        view.eventSink?.success(mapOf("selectPath" to path))
    }
}

/** The album's {"selectPath": path}. */
internal class AlbumSelectedListener(private val view: SelectorPlatformView) : OnSelectedListener {
    override fun onPathSelected(path: String) {
        view.eventSink?.success(mapOf("selectPath" to path))
    }
}

/**
 * Built on the view, it sends {"selectPaths": paths}, {"selectPath": path} and {"clickPath": path}.
 * Built on the photo grid, it hands the selection to the grid's own selected listener, which is one
 * built on the view.
 */
class PhotoClickListener private constructor(private val target: Any) : OnSelectedListener, OnClickedListener {
    internal constructor(grid: PhotoSelectorGridView) : this(grid as Any)
    internal constructor(view: SelectorPlatformView) : this(view as Any)

    fun onSelected(paths: ArrayList<String>) {
        if (target is PhotoSelectorGridView) {
            (target.getOnSelectedListener() as PhotoClickListener).onSelected(paths)
        } else {
            (target as SelectorPlatformView).eventSink?.success(mapOf("selectPaths" to paths))
        }
    }

    override fun onPathSelected(path: String) {
        (target as SelectorPlatformView).eventSink?.success(mapOf("selectPath" to path))
    }

    override fun onClicked(path: String) {
        (target as SelectorPlatformView).eventSink?.success(mapOf("clickPath" to path))
    }
}

/** Keeps the sink of the album's event channel on the view. */
internal class AlbumViewCallback(private val view: SelectorPlatformView) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        view.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
    }
}

/** Keeps the sink of the photo selector's event channel on the view; a tap on the camera cell sends {"selectCamera": ""}. */
internal class PhotoSelectorGridViewCallback(private val view: SelectorPlatformView) : EventChannel.StreamHandler, OnSelectedCameraListener {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        view.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
    }

    override fun onCameraSelected() {
        view.eventSink?.success(mapOf("selectCamera" to ""))
    }
}

/** Keeps the sink of the video selector's event channel on the view; a tap on the camera cell sends {"selectCamera": ""}. */
internal class VideoGridViewCallback(private val view: SelectorPlatformView) : EventChannel.StreamHandler, OnSelectedCameraListener {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        view.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
    }

    override fun onCameraSelected() {
        view.eventSink?.success(mapOf("selectCamera" to ""))
    }
}
