/*
 * Drives the album, photo and video picker views over MediaStore rows inserted for each test. Each
 * test opens view 1 of one type: open creates it, listens on its event channel, calls initData and
 * pumps until the load is done. events() drains the queue, so each assertion sees only what
 * arrived since the previous drain. cell lays the grid out at 400x2000 before looking up a view
 * holder, so click targets exist. Only open sets channel, so it must run before call.
 */
package app.mediapicker

import android.content.ContentValues
import android.provider.MediaStore.Images
import android.provider.MediaStore.Video
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.axisera.tiaoyu.R
import host.Host
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The album, photo and video picker views on the app that MainActivity starts, over MediaStore rows. */
@RunWith(RobolectricTestRunner::class)
class SelectorPlatformViewTest {
    private val host = Host()
    /**
     * Set by open; call and the selectPhoto check read it, so using them first throws.
     */
    private lateinit var channel: String

    /** A MediaStore row, newer as added grows, for a file of that name (none when missing). */
    private fun row(name: String, mime: String, added: Long, durationMs: Int? = null, missing: Boolean = false): String {
        val file = File(host.activity.filesDir, name)
        if (!missing) file.writeBytes(ByteArray(10))
        host.activity.contentResolver.insert(if (durationMs == null) Images.Media.EXTERNAL_CONTENT_URI else Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put("_data", file.path); put("mime_type", mime); put("date_added", added); put("duration", durationMs) })
        return file.path
    }

    /** Creates the view, listens to its events and loads it; ready tells when the load is done. */
    private fun open(type: String, events: String, params: Any? = null, ready: (RecyclerView) -> Boolean = { host.events.isNotEmpty() }): RecyclerView {
        channel = "axisera.tech/flutter_${type}_1"
        val grid = host.createView("axisera.tech/flutter_$type", 1, params).view as RecyclerView
        host.listen("axisera.tech/${events}_1")
        assertEquals(true, call("initData"))
        host.pumpUntil(5000) { ready(grid) }
        return grid
    }

    private fun call(method: String, args: Any? = null) = host.call(channel, method, args).value

    /**
     * poll removes each event, and generateSequence stops at the first null, so a second call
     * returns only later events.
     */
    private fun events() = generateSequence { host.events.poll()?.envelope?.get(0) }.toList()

    /** Lays the grid out; the view of that id in the cell at that adapter position. */
    private fun cell(grid: RecyclerView, position: Int, id: Int): View {
        // Pumps once with no wait so queued updates are applied before layout.
        host.pumpUntil(0) { true }
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 400, 2000)
        // The !! fails the test if nothing is laid out at that position.
        return grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)!!
    }

    private fun text(grid: RecyclerView, position: Int, id: Int) = (cell(grid, position, id) as TextView).text.toString()

    @Test
    fun albumListsJpegAndPngNewestFirstAndAnswersATap() {
        val older = row("older.jpg", "image/jpeg", 10)
        val newer = row("newer.png", "image/png", 20)
        row("anim.gif", "image/gif", 30)
        row("gone.jpg", "image/jpeg", 40, missing = true)
        // Only JPEG and PNG rows whose file exists are listed: the GIF and the missing file are
        // dropped, leaving a count of 2, with the newest at position 0.
        val grid = open("album", "album_view_event")
        assertEquals(listOf(mapOf("dataInitialized" to "", "count" to 2)), events())
        cell(grid, 0, R.id.image).performClick()
        cell(grid, 1, R.id.image).performClick()
        assertEquals(listOf(mapOf("selectPath" to newer), mapOf("selectPath" to older)), events())
        // The album channel does not implement selectPhoto.
        assertTrue(host.call(channel, "selectPhoto", mapOf("path" to older)).notImplemented)
    }

    @Test
    fun photoSelectorNumbersItsSelectionUpToTheMaximum() {
        val a = row("a.jpg", "image/jpeg", 20)
        val b = row("b.jpg", "image/jpeg", 10)
        // Position 0 is the camera cell, then newest first: a (added 20) at 1 and b (added 10) at
        // 2.
        val grid = open("photo_selector", "photo_selector_event", mapOf("maxSelectCount" to 2))
        assertEquals(listOf(mapOf("dataInitialized" to "", "count" to 2)), events())
        cell(grid, 2, R.id.itemCamera).performClick()
        assertEquals(true, call("selectPhoto", mapOf("path" to a)))
        // Selecting a again leaves the list at [b, a] rather than adding a duplicate.
        call("selectPhoto", mapOf("path" to a))
        call("insertPhoto", mapOf("path" to "new.jpg"))
        cell(grid, 1, R.id.itemCamera).performClick()
        // new.jpg is inserted at position 1 and pushes a and b to 2 and 3. It stays unnumbered
        // because the maximum of 2 was already reached, while b keeps 1 and a keeps 2.
        assertEquals(listOf("", "2", "1"), (1..3).map { text(grid, it, R.id.index_view) })
        // Tapping a at position 2 unselects it, leaving [b]; unselectPhoto then empties the list.
        cell(grid, 2, R.id.itemCamera).performClick()
        call("unselectPhoto", mapOf("path" to b))
        cell(grid, 1, R.id.preview).performClick()
        cell(grid, 0, R.id.camera).performClick()
        assertEquals(listOf(listOf(b), listOf(b, a), listOf(b, a), listOf(b, a), listOf(b), listOf()).map { mapOf("selectPaths" to it) } +
            listOf(mapOf("clickPath" to "new.jpg"), mapOf("selectCamera" to "")), events())
    }

    @Test
    fun videoSelectorListsMp4sOfOneSecondToFiveMinutesAndPicksOne() {
        // Durations of 999 and 300_001 ms fall outside the range kept and 1000 and 300_000 fall
        // inside; the 3gpp row is dropped by its type, leaving a count of 2.
        row("short.mp4", "video/mp4", 10, 999)
        val second = row("second.mp4", "video/mp4", 20, 1000)
        val five = row("five.mp4", "video/mp4", 30, 300_000)
        row("long.mp4", "video/mp4", 40, 300_001)
        row("other.3gp", "video/3gpp", 50, 5000)
        val grid = open("video_selector", "video_selector_event")
        assertEquals(listOf(mapOf("dataInitialized" to "", "count" to 2)), events())
        // five (added 30) sits at position 1, and 300_000 ms shows as 05:00.
        assertEquals("05:00", text(grid, 1, R.id.duration))
        cell(grid, 2, R.id.selected_video).performClick()
        // A second tap on the same cell clears the choice, which answers an empty selectPath.
        cell(grid, 2, R.id.selected_video).performClick()
        cell(grid, 1, R.id.selected_video).performClick()
        call("insertVideo", mapOf("path" to five, "duration" to 300_000))
        assertEquals(View.VISIBLE, cell(grid, 1, R.id.selection).visibility)
        // 61_500 ms shows as 01:02, so the half second counts as a full one; the new video goes to
        // position 1 and five moves to 2.
        assertEquals(true, call("insertVideo", mapOf("path" to "new.mp4", "duration" to 61_500L)))
        assertEquals(listOf("01:02", "05:00"), (1..2).map { text(grid, it, R.id.duration) })
        cell(grid, 2, R.id.do_capture).performClick()
        cell(grid, 0, R.id.camera_placeholder).performClick()
        assertEquals(listOf("selectPath" to second, "selectPath" to "", "selectPath" to five, "selectPath" to "",
            "clickPath" to five, "selectCamera" to "").map { mapOf(it) }, events())
    }

    @Test
    fun aDisposedPickerNoLongerAnswersOnItsChannels() {
        // Disposing view 1 removes both its method channel and its event channel.
        host.createView("axisera.tech/flutter_album", 1, null).dispose()
        assertTrue(host.call("axisera.tech/flutter_album_1", "initData").notImplemented)
        assertTrue(host.call("axisera.tech/album_view_event_1", "listen").notImplemented)
    }
}
