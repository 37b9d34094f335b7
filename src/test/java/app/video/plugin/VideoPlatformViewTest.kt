package app.video.plugin

import android.media.MediaFormat
import android.os.Looper
import app.audio.PcmTrackManager
import host.Host
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers

/** The editor's preview and its sound, created and called as Dart does on the app MainActivity starts. */
@RunWith(RobolectricTestRunner::class)
class VideoPlatformViewTest {
    private val host = Host()
    private var id = 0
    private val audio = "axisera.tech/audio/audio_event"
    /** The volume of each 1024-byte chunk of sound written to the speaker. */
    private val volumes = CopyOnWriteArrayList<Float>()

    init {
        ShadowAudioTrack.addAudioDataListener { track, _, _ -> volumes += ReflectionHelpers.getField<Float>(track, "mLeftVolume") }
    }

    /** A 1920 x 1080 clip turned 90°, with sound if asked; with video false, a song. */
    private fun clip(name: String, durationUs: Long, sound: Boolean = false, video: Boolean = true): String {
        val file = File(host.activity.filesDir, name)
        if (video) host.registerVideo(file, 1920, 1080, 90, durationUs, 1000)
        if (sound) host.addSound(file, MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 2, durationUs)
        return file.path
    }

    /** A new editor on these clips; the first one's sound is ready when it returns. */
    private fun open(vararg paths: String) {
        host.createView("axisera.tech/flutter_video", ++id, mapOf("paths" to paths.toList(), "ratioX" to 9, "ratioY" to 16, "canvasWidth" to 360.0, "canvasHeight" to 640.0))
        host.listen("axisera.tech/video_view_event_$id")
        host.listen(audio)
        pump(5000) { PcmTrackManager.instance.videoPcmTracks.any { it.track.audioPath == paths[0] } }
    }

    private fun call(method: String, args: Any? = null) = host.call("axisera.tech/flutter_video_$id", method, args).value

    private fun music(id: String, song: String, durationUs: Long, startUs: Long = 0) = (call("addElement", mapOf("element" to
        mapOf("id" to id, "type" to 0, "audioPath" to song, "start" to startUs, "cutDuration" to durationUs, "volume" to 0.5, "row" to 0))) as Map<*, *>)["cutDuration"]

    private fun events(key: String, channel: String = "axisera.tech/video_view_event_$id") =
        host.events.filter { it.channel == channel }.mapNotNull { (it.envelope!![0] as Map<*, *>)[key] }

    /** For each sound's playEnd (the speaker takes a sound at once), the furthest position sent before it. */
    private fun positionsAtPlayEnd(): List<Long> {
        var furthest = -1L
        return host.events.mapNotNull { event ->
            val value = event.envelope!![0] as Map<*, *>
            (value["position"] as Number?)?.let { furthest = maxOf(furthest, it.toLong()) }
            if (event.channel == audio && "playEnd" in value) furthest else null
        }
    }

    /** Runs the main looper on its clock (the decoders post their clip's end delayed) until the condition holds. */
    private fun pump(ms: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test
    fun playsTheClipsOneAfterAnotherWithEachSoundFromItsPlaceToTheEnd() {
        val b = clip("b.mp4", 400_000, sound = true)
        open(clip("a.mp4", 1_200_000, sound = true), b)
        val info = mapOf("path" to b, "frameWidth" to 1920, "frameHeight" to 1080, "frameRatio" to 0.5625, "frameRate" to 30, "duration" to 400_000L, "rotation" to 90)
        assertEquals(listOf(info), call("videoInfos", mapOf("paths" to listOf(b))))
        assertEquals(1_600_000L, call("maxDuration"))
        // Music on a file without sound is answered and skipped; the sound after it is still made.
        assertEquals(400_000L, music("m0", clip("mute.mp4", 400_000), 400_000))
        music("m1", clip("song.m4a", 300_000, sound = true, video = false), 300_000, startUs = 400_000)
        pump(5000) { events("fft", audio).isNotEmpty() && PcmTrackManager.instance.videoPcmTracks.size == 2 }
        assertEquals(listOf("m1"), events("fft", audio))
        assertEquals(true, call("play"))
        pump(10_000) { 2 in events("playState") }
        assertEquals(listOf(1, 2), events("playState"))
        // The playhead follows the shown frames from the first clip into the second.
        val positions = events("position").map { (it as Number).toLong() }
        assertTrue(positions.any { it < 1_200_000 } && positions.any { it > 1_200_000 })
        assertEquals(positions.sorted(), positions)
        // Each sound starts when the playhead reaches its place: a.mp4 at once, the music at 0.4 s, b.mp4 at 1.2 s.
        val reached = positionsAtPlayEnd()
        assertEquals(3, reached.size)
        assertTrue(reached[1] >= 400_000 && reached[2] >= 1_200_000)
        // The clips' sound and the music, each at its volume.
        val first = volumes.groupingBy { it }.eachCount()
        assertEquals(setOf(1f, 0.5f), first.keys)
        // Play after the end plays again from the start, sound and all; paused in the first clip,
        // b.mp4's sound does not start: a.mp4's 1.2 s alone again (38 chunks of 32 ms) and music.
        val played = events("position").size
        call("play")
        pump(10_000) { events("position").drop(played).any { (it as Number).toLong() >= 600_000 } }
        call("pause")
        pump(500)
        assertTrue((events("position")[played] as Number).toLong() < 100_000)
        val second = volumes.groupingBy { it }.eachCount()
        assertEquals(38, second.getValue(1f) - first.getValue(1f))
        assertTrue(second.getValue(0.5f) > first.getValue(0.5f))
        listOf("m0", "m1").forEach { call("deleteElement", mapOf("elementId" to it)) }
        assertEquals(true, call("release"))
        assertEquals(0L, call("maxDuration"))
    }

    @Test
    fun whatAnEditorDroppedIsSilentInTheNextWhichWaitsWhenPausedAndIsSilentWhenMuted() {
        open(clip("old.mp4", 600_000, sound = true))
        // Music of no set length lasts as long as the video.
        assertEquals(600_000L, music("m0", clip("old.m4a", 2_000_000, sound = true, video = false), 2_000_000))
        pump(5000) { events("fft", audio).isNotEmpty() }
        call("deleteElement", mapOf("elementId" to "m0"))
        call("release")
        // Long enough that the pause comes before the end, however slow the machine.
        open(clip("a.mp4", 2_000_000, sound = true), clip("b.mp4", 400_000))
        call("videoVolumeOff")
        call("play")
        pump(5000) { volumes.isNotEmpty() }
        assertEquals(true, call("pause"))
        pump(1500)
        assertEquals(listOf(1, 3), events("playState"))
        call("videoVolumeOn")
        call("play")
        pump(10_000) { 2 in events("playState") }
        assertEquals(listOf(1, 3, 1, 2), events("playState"))
        // a.mp4's sound, muted, then not; nothing of old.mp4 nor of the deleted music.
        // At most the 63 chunks of 32 ms that a.mp4's 2 s of sound make each time.
        assertEquals(volumes.sorted(), volumes)
        assertEquals(setOf(0f, 1f), volumes.toSet())
        assertTrue(volumes.groupingBy { it }.eachCount().values.all { it <= 63 })
        call("release")
    }
}
