package app.video.plugin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.audio.ElementStore
import app.audio.PlaybackController
import app.videotimeline.VideoTimelineView
import app.util.screenWidth
import com.axisera.tiaoyu.R
import host.Host
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSystemClock

/** The editor's edits, asked for on its channel and made on its timelines, as Dart and the user do. */
@RunWith(RobolectricTestRunner::class)
class EditorEditingTest {
    private val host = Host()
    private val files = host.activity.filesDir
    private lateinit var timelines: ViewGroup

    private fun clip(name: String, durationUs: Long) = File(files, name).also { host.registerVideo(it, 1920, 1080, 0, durationUs, 1000) }.path

    private fun open(vararg paths: String) {
        timelines = host.createView("axisera.tech/flutter_timeline", 2, null).view as ViewGroup
        host.createView("axisera.tech/flutter_video", 1, mapOf("paths" to paths.toList(), "ratioX" to 9, "ratioY" to 16, "canvasWidth" to 360.0, "canvasHeight" to 640.0))
        listOf("video_view_event_1", "timeline_event_2").forEach { host.listen("axisera.tech/$it") }
    }

    private fun call(method: String, args: Map<String, Any>) = host.call("axisera.tech/flutter_video_1", method, args).value

    private fun action(type: Int, index: Int) = call("selectVideoAction", mapOf("isClosed" to false, "actionType" to type, "videoIndex" to index))

    private fun element(vararg pairs: Pair<String, Any>) = call("addElement", mapOf("element" to mapOf(*pairs))) as Map<*, *>

    private fun events(key: String) = host.events.mapNotNull { (it.envelope!![0] as Map<*, *>)[key] }

    /** Each clip: file, cut in ms, speed, volume, rotation, transitions in and out. */
    private fun clips() = PlaybackController.instance.tracks.joinToString(", ") {
        "${File(it.path).nameWithoutExtension} ${it.cutStart / 1000}+${it.cutDuration / 1000} x${it.speed} v${it.volume} r${it.adjustRotation} ${it.startTransferType.code}${it.endTransferType.code}"
    }

    private fun elements(row: Int) = (0..1).mapNotNull { ElementStore.getElementAt(row, it)?.toMap() }.map { "${it["id"]} ${it["start"]}+${it["duration"]}" }

    /** Lays the timelines out on the screen's width and draws them, as a frame does. */
    private fun draw() {
        timelines.measure(makeMeasureSpec(screenWidth(), EXACTLY), makeMeasureSpec(600, EXACTLY))
        timelines.layout(0, 0, screenWidth(), 600)
        timelines.draw(Canvas(Bitmap.createBitmap(screenWidth(), 600, Bitmap.Config.ARGB_8888)))
    }

    /** A finger on item position of list (touching view on), held holdMs, moved by dx, dy in four steps, held still, lifted. */
    private fun drag(list: RecyclerView, position: Int, dx: Float, dy: Float = 0f, holdMs: Long = 0, on: View = list) {
        shadowOf(Looper.getMainLooper()).idle()
        draw()
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        val (x, y) = item.left + 4f to item.top + 4f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, f: Float, waitMs: Long = 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(waitMs))
            on.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0))
            draw()
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        listOf(0.25f, 0.5f, 0.75f, 1f, 1f).forEachIndexed { step, f -> touch(MotionEvent.ACTION_MOVE, f, if (step == 4) 300 else 20) }
        touch(MotionEvent.ACTION_UP, 1f)
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); draw() }
    }

    private fun clipList() = timelines.getChildAt(1) as RecyclerView

    /** The clips row, laid out wide enough to show them all, is as long as maxDuration says. */
    private fun assertClipBar() {
        val (list, width) = clipList() to VideoTimelineView.frameWidth
        list.measure(makeMeasureSpec(4000, EXACTLY), makeMeasureSpec(width, EXACTLY))
        list.layout(0, 0, 4000, width)
        assertEquals(call("maxDuration", mapOf()), (list.getChildAt(list.childCount - 1).left - list.getChildAt(0).right) * 1_000_000L / width)
    }

    /** Element row index of the timelines, as laid out now. */
    private fun row(index: Int): RecyclerView {
        draw()
        return ((timelines.getChildAt(2) as ViewGroup).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(index)!!.itemView as RecyclerView
    }

    @Test
    fun editsTheClipsAndElementsAsDartAsks() {
        val a = clip("a.mp4", 3_000_000)
        ShadowMediaMetadataRetriever.addFrame(a, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        open(a, clip("b.mp4", 2_000_000))
        call("selectTransfer", mapOf("transferType" to 1, "videoIndex" to 0))
        action(1, 0)
        assertClipBar()
        action(2, 1)
        // The second time the clip has them already, and is answered all the same.
        repeat(2) {
            assertEquals(true, call("updateVideoSpeed", mapOf("videoIndex" to 2, "speed" to 2.0)))
            assertEquals(true, call("updateVideoVolume", mapOf("videoIndex" to 2, "volume" to 0.5)))
        }
        assertClipBar()
        assertEquals(true, call("addVideos", mapOf("videoIndex" to 0, "paths" to listOf(clip("c.mp4", 1_000_000)))))
        assertClipBar()
        assertEquals("a 0+3000 x1.0 v1.0 r0 00, c 0+1000 x1.0 v1.0 r0 00, a 0+3000 x1.0 v1.0 r90 01, b 0+2000 x2.0 v0.5 r0 10", clips())
        assertEquals(8_000_000L, call("maxDuration", mapOf()))

        val text = arrayOf("id" to "t1", "type" to 4, "text" to "Hi", "start" to 500_000, "duration" to 2_000_000, "row" to 0)
        assertEquals(2_000_000L, element(*text)["duration"])
        assertEquals(3_000_000L, (call("updateElement", mapOf("element" to mapOf(*text, "duration" to 3_000_000))) as Map<*, *>)["duration"])
        call("deleteElement", mapOf("elementId" to "t1"))
        assertEquals(listOf<String>(), elements(0))
        // An image element whose bytes are no image is added all the same, without a picture.
        assertEquals("i1", element("id" to "i1", "type" to 3, "data" to ByteArray(8), "start" to 0, "duration" to 1_000_000, "row" to 0)["id"])
        call("deleteElement", mapOf("elementId" to "i1"))

        // The frame under the playhead, at the timeline's thumbnail size, for the filter previews.
        call("currentFilterFrames", mapOf())
        host.pumpUntil(5000) { events("filterFrame").isNotEmpty() }
        val frame = BitmapFactory.decodeFile(events("filterFrame").single() as String)
        assertEquals(listOf(50, 28), listOf(frame.width, frame.height))
    }

    @Test
    fun splitNeedsTheClipUnderThePlayheadAndHalfASecondEachSideAndOneClipAlwaysStays() {
        open(clip("a.mp4", 3_000_000), clip("b.mp4", 2_000_000))
        call("selectTransfer", mapOf("transferType" to 1, "videoIndex" to 0))
        action(0, 0)
        // The user scrolls the clips 1.5 s (75 px; the first quarter of the move only picks the scroll up).
        drag(clipList(), 1, -100f)
        action(0, 1)
        action(0, 0)
        assertEquals("a 0+1500 x1.0 v1.0 r0 00, a 1500+1500 x1.0 v1.0 r0 01, b 0+2000 x1.0 v1.0 r0 10", clips())
        assertClipBar()
        action(3, 1)
        assertEquals("a 0+1500 x1.0 v1.0 r0 00, b 0+2000 x1.0 v1.0 r0 00", clips())
        assertClipBar()
        action(3, 0)
        action(3, 0)
        call("addVideos", mapOf("videoIndex" to 0, "paths" to listOf(File(files, "notes.txt").path)))
        assertEquals("b 0+2000 x1.0 v1.0 r0 00", clips())
        assertEquals(listOf("分割距离太近", "当前区域未选中，请选中再分割", "至少保留一段视频", "视频解析出错"), events("tip"))
    }

    @Test
    fun timelineDragsTrimElementsUpToTheNextMoveThemAcrossRowsAndTrimClips() {
        open(clip("a.mp4", 3_000_000), clip("b.mp4", 2_000_000))
        element("id" to "t1", "type" to 4, "start" to 0, "duration" to 1_000_000, "row" to 0)
        element("id" to "t2", "type" to 4, "start" to 2_000_000, "duration" to 1_000_000, "row" to 0)
        row(0).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // t1's end handle pulled 2 s right stops at t2.
        drag(row(0), 3, 100f)
        assertEquals(listOf("t1 0+2000000", "t2 2000000+1000000"), elements(0))
        call("selectElementAction", mapOf("elementId" to "t1", "isClosed" to true))
        // Dart hears the tap's selection, with where it is on the window, and its clearing.
        val picks = host.events.map { it.envelope!![0] as Map<*, *> }.filter { "selection" in it }
        assertEquals(setOf("selection", "x", "y"), picks.first().keys)
        assertEquals(listOf("t1", null), picks.map { (it["selection"] as Map<*, *>?)?.get("id") }.distinct())
        // A long press on t2 picks it up; it is dropped a row down.
        drag(row(0), 4, 0f, 40f, holdMs = 600)
        assertEquals(listOf(listOf("t1 0+2000000"), listOf("t2 2000000+1000000")), listOf(elements(0), elements(1)))
        // With t1 selected, a long press on t2 ends the selection, and Dart hears it; t2 goes back to row 0.
        row(0).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        drag(row(1), 2, 0f, -40f, holdMs = 600)
        assertEquals(null, host.events.map { it.envelope!![0] as Map<*, *> }.last { "selection" in it }["selection"])
        assertEquals(listOf(listOf("t1 0+2000000", "t2 2000000+1000000"), listOf()), listOf(elements(0), elements(1)))
        // A tap opens clip a to its whole file; its start handle pulled 1 s right cuts its first second.
        (clipList().findViewHolderForAdapterPosition(2)!!.itemView as RecyclerView).getChildAt(0).findViewById<View>(R.id.thumb)!!.performClick()
        drag(clipList(), 1, 50f)
        host.pumpUntil(1000) { events("position").isNotEmpty() }
        assertEquals("a 1000+2000 x1.0 v1.0 r0 00, b 0+2000 x1.0 v1.0 r0 00", clips())
        assertEquals(listOf(0L), events("position"))
        listOf("t1", "t2").forEach { call("deleteElement", mapOf("elementId" to it)) }
    }

    @Test
    fun aSelectedElementThatDartPutsInAnotherRowLeavesTheRowsLaidOut() {
        open(clip("a.mp4", 3_000_000))
        val t1 = arrayOf("id" to "t1", "type" to 4, "start" to 0, "duration" to 1_000_000, "row" to 0)
        element(*t1)
        row(0).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Row 1 is drawn with the selection, which it does not hold.
        call("updateElement", mapOf("element" to mapOf(*t1, "row" to 1)))
        assertEquals(3, row(1).childCount)
        call("deleteElement", mapOf("elementId" to "t1"))
    }

    @Test
    fun aScrollOfTheClipsOrTheElementRowsSeeksThePreviewAndPlayGoesOnFromThere() {
        open(clip("a.mp4", 3_000_000), clip("b.mp4", 2_000_000))
        // Each scroll moves the timeline on, and the preview shows the frame there or the next (one each 40 ms).
        fun seeks(after: Long): Long {
            val shown = { PlaybackController.instance.session!!.playbackPosition() - PlaybackSession.timelinePosition() in 0..40_000 }
            host.pumpUntil(3000, shown)
            assertTrue(PlaybackSession.timelinePosition() > after && shown())
            return PlaybackSession.timelinePosition()
        }
        drag(clipList(), 1, -100f)
        val first = seeks(0)
        drag(row(0), 0, -50f, on = timelines.getChildAt(2))
        val at = seeks(first)
        call("play", mapOf())
        host.pumpUntil(3000) { events("position").isNotEmpty() }
        assertTrue((events("position").first() as Long) - at in 0..80_000)
        // Closed, with the playhead back at the start, where a later editor's sound begins.
        call("release", mapOf())
        (clipList() as VideoTimelineView).positionUs = 0L
    }
}
