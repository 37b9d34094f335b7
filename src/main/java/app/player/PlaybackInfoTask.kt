package app.player

import android.os.Handler
import android.os.Looper
import app.dispatch.DelegateDispatcher
import java.util.TimerTask

/**
 * The position ticker PlayerController schedules while the player plays: each tick sends the
 * player's info event (state, position, duration) from the main thread, where the player lives.
 */
internal class PlaybackInfoTask(private val eventHolder: DelegateDispatcher?) : TimerTask() {
    override fun run() {
        Handler(Looper.getMainLooper()).post { eventHolder?.sendPlaybackInfo() }
    }
}
