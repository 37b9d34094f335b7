package app.editortimeline

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.ActionKind
import app.audio.ActionRunner
import app.audio.ElementStore
import app.audio.PlaybackController
import app.bridge.MultiHandler
import app.videotimeline.FrameCache
import app.videotimeline.VideoTimelineView
import app.util.colorOf
import com.axisera.tiaoyu.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.platform.PlatformView

/**
 * The editor's timelines under its preview: the time ruler, the clips and the element rows, kept
 * scrolled together. The video timeline is FrameCache.timeline and the element rows are
 * ElementStore's timelineView. Events go out on `axisera.tech/timeline_event_$id`.
 */
class TimelineFramesPlatformView(
    context: Context,
    id: Int,
    binding: FlutterPlugin.FlutterPluginBinding,
    creationParams: Any?,
) : PlatformView {

    var eventSink: EventChannel.EventSink? = null
        set(value) {
            field = value
            FrameCache.instance.eventSink = value
        }

    /** Set while the element rows move the clips, so that the clips do not move them back. */
    private var syncing = false

    private val ruler = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = TimeRulerAdapter(context)
        overScrollMode = View.OVER_SCROLL_NEVER
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TimelineDimens.rowHeight)
        // It only follows the other two.
        setOnTouchListener { _, _ -> true }
    }

    private val videoTimeline = VideoTimelineView(context).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VideoTimelineView.frameWidth)
    }

    private val timelineView = TimelineView(context).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
    }

    private val layout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(colorOf(R.color.video_timeline_background_color))
        addView(ruler)
        addView(videoTimeline)
        addView(timelineView)
    }

    init {
        FrameCache.instance.timeline = videoTimeline
        ElementStore.instance.timelineView = timelineView
        ElementStore.listeners[ActionKind.RULER] = ActionRunner(ruler, 2)

        // The ruler and the element rows count time evenly; the clips, with a selected clip
        // opened to its whole file, do not, so the two sides meet through the time.
        VideoTimelineView.scrollListeners += object : ScrollSyncListener {
            override fun onTimelineDragStart() {
                timelineView.scroller.abortAnimation()
            }

            override fun onTimelineScroll(x: Int) {
                if (!syncing) timelineView.scrollTo(x, timelineView.scrollY)
                scrollRuler(x)
            }
        }
        TimelineView.listeners += object : ScrollSyncListener {
            override fun onTimelineDragStart() {
                videoTimeline.stopScroll()
            }

            override fun onTimelineScroll(x: Int) {
                syncing = true
                videoTimeline.positionUs = (x * 1e6 / VideoTimelineView.frameWidth).toLong()
                syncing = false
                PlaybackController.instance.seek(true)
            }
        }

        EventChannel(binding.binaryMessenger, "axisera.tech/timeline_event_$id")
            .setStreamHandler(MultiHandler(this, 10))
    }

    private fun scrollRuler(x: Int) {
        (ruler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, -x)
    }

    override fun getView(): View = layout

    override fun dispose() {
        if (FrameCache.instance.timeline === videoTimeline) FrameCache.instance.timeline = null
        if (ElementStore.instance.timelineView === timelineView) ElementStore.instance.timelineView = null
        PlaybackController.listeners.remove(videoTimeline.editorListener)
        PlaybackController.listeners.remove(timelineView.editorListener)
    }
}
