/*
 * Drives the player platform view as Dart would and checks the events it sends back. open creates
 * view 1 and listens on its event channel. next moves every queued event into a local buffer,
 * returns the first one that matches and drops everything up to it. Each expectation therefore
 * consumes events in order, so the checks must follow the order in which the player emits them.
 */
package app.player

import app.runtime.AppRuntime
import host.Host
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player view on the app that MainActivity starts, playing through ExoPlayer. */
@RunWith(RobolectricTestRunner::class)
class PlayerPlatformViewTest {
    private val host = Host()
    private val channel = "axisera.tech/flutter_player_1"
    /**
     * makeClip writes a 2 s clip, which is why the duration is asserted as 2_000_000.
     */
    private val clip = File(host.activity.filesDir, "clip.mp4").also { host.makeClip(it) }
    /**
     * Events after a match stay here for later calls to next.
     */
    private val events = ArrayList<Map<*, *>>()

    private fun open(url: String, isLocal: Boolean) {
        host.createView("axisera.tech/flutter_player", 1, mapOf("url" to url, "isLocal" to isLocal, "isRepeat" to false, "volume" to 1))
        host.listen("axisera.tech/player_view_event_1")
    }

    /** Runs the looper (and the clock, unless frozen) until an event matches; drops the events up to it. */
    private fun next(frozen: Boolean = false, match: (Map<*, *>) -> Boolean): Map<*, *>? {
        var found: Map<*, *>? = null
        // Each pass drains the host queue; the event map is the first element of the envelope.
        val condition = {
            generateSequence { host.events.poll() }.forEach { events.add(it.envelope!![0] as Map<*, *>) }
            val i = events.indexOfFirst(match)
            if (i >= 0) found = events[i].also { events.subList(0, i + 1).clear() }
            found != null
        }
        // Frozen only idles the looper for up to 30 s of real time, leaving the clock still.
        // Otherwise the clock moves in 20 ms steps, up to 60 s.
        if (frozen) host.pumpUntil(30_000, condition) else host.runClock(60_000, condition)
        // Null when nothing matched in time, so info's !! throws.
        return found
    }

    /**
     * The whole map is compared, so an event carrying any extra key does not match.
     */
    private fun expect(name: String, value: Double, frozen: Boolean = false) =
        mapOf("event" to name, "value" to value).let { assertEquals(it, next(frozen) { e -> e == it }) }

    private fun info(frozen: Boolean = false, match: (Map<*, *>) -> Boolean) =
        next(frozen) { it["eventType"] == "info" && match(it["data"] as Map<*, *>) }!!["data"] as Map<*, *>

    @Test
    fun playsALocalClipAndAnswersItsControls() {
        open(clip.path, true)
        expect("playbackState", 3.0)
        expect("isPlaying", 1.0)
        // Waiting for a position above 0 ensures the reported info comes from actual playback.
        assertEquals(2_000_000L, info { it["currentPosition"] as Long > 0 }["duration"])
        assertEquals(true, host.call(channel, "pause").value)
        expect("isPlaying", 0.0)
        host.call(channel, "seekTo", mapOf("positionMs" to 1200))
        expect("playbackState", 3.0)
        host.call(channel, "volumeOff", mapOf("volumeOff" to true))
        host.call(channel, "play")
        // The clock stands still until the position ticker has reported.
        expect("isPlaying", 1.0, frozen = true)
        val playing = info(frozen = true) { it["isPlaying"] == true }
        // After the 1200 ms seek, the frozen clock keeps the position within 100 ms of that point.
        assertTrue("$playing", playing["currentPosition"] as Long in 1_200_000L..1_300_000L && playing["isVolumeOff"] == true)
        expect("playbackState", 4.0)
        assertEquals(true, host.call(channel, "removeMedias").value)
        assertEquals(0, AppRuntime.playerManager().player.mediaItemCount)
        host.registerVideo(clip, 1920, 1080, 90, 1_000_000, 100)
        // The clip is 1920x1080 turned 90°, so the ratio is 1080 / 1920 = 0.5625.
        assertEquals(0.5625, host.call(channel, "videoRatio", mapOf("path" to clip.path)).value)
        assertTrue(host.call(channel, "noSuchMethod").notImplemented)
    }

    @Test
    fun aFailingRemoteUrlIsReportedOnceAndALocalOneNever() {
        val idle = mapOf("event" to "playbackState", "value" to 1.0)
        // The socket closes at once, so nothing listens on that port and loading fails.
        val url = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/a.mp4"
        // An error event comes before the player falls back to idle.
        fun failure() = next { it == idle || it["eventType"] == "playUrlError" }
        open(File(host.activity.filesDir, "missing.mp4").path, true)
        // A missing local file reaches idle with no playUrlError before it.
        assertEquals(idle, failure())
        host.call(channel, "setPlayerUrl", mapOf("url" to url, "isLocal" to false, "isRepeat" to false, "volume" to 1))
        assertEquals(mapOf("eventType" to "playUrlError", "url" to url), failure())
        host.call(channel, "setPlayerUrl", mapOf("url" to "$url?2", "isLocal" to false, "isRepeat" to false, "volume" to 1))
        assertEquals(idle, next { it == idle })
        // The second failing URL brings no error: both of the next matches are idle.
        assertEquals(idle, failure())
    }
}
