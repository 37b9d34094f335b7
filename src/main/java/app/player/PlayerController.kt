/*
 * Wraps one ExoPlayer and relays its state to the Flutter side. loadMedia configures and starts
 * playback, and the player then calls the listener methods below. They start or stop a 100 ms
 * position timer, post playing and playback-state updates on the main thread, and report a failed
 * remote URL once through the platform view's event sink. eventHolder must be set before those
 * callbacks for events to reach the view, and url must be set by loadMedia before any error is
 * reported.
 */
package app.player

import android.net.Uri
import android.util.Log
import app.dispatch.DelegateDispatcher
import com.axisera.tiaoyu.MainApplication
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Timer

internal class PlayerController : Player.Listener {

    lateinit var player: SimpleExoPlayer

    private lateinit var url: String

    var eventHolder: DelegateDispatcher? = null

    // Set by the player view: sends an event with its value to Dart.
    var onEvent: ((String, Double?) -> Unit)? = null

    private var positionTimer: Timer? = null

    private var isLocal: Boolean = false

    init {
        // One player for the app, made on the main thread; this controller hears its events.
        player = SimpleExoPlayer.Builder(MainApplication.appContext).build()
        player.addListener(this)
    }

    /**
     * Local paths become file URIs, and anything else is parsed as a URI string. Setting
     * playWhenReady after prepare starts playback as soon as buffering allows. Any exception is
     * only logged, so the caller gets no failure signal.
     */
    internal fun loadMedia(url: String, isLocal: Boolean, repeat: Boolean, playerVolume: Float) {
        try {
            this.url = url
            this.isLocal = isLocal
            player.apply {
                setMediaItem(
                    if (isLocal) {
                        MediaItem.fromUri(Uri.fromFile(File(url)))
                    } else {
                        MediaItem.fromUri(url)
                    }
                )
                if (repeat) {
                    repeatMode = Player.REPEAT_MODE_ONE
                } else {
                    repeatMode = Player.REPEAT_MODE_OFF
                }
                volume = playerVolume
                videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING

                prepare()
                playWhenReady = true
            }
        } catch (e: Exception) {
            //播放异常
            Log.e("cache error", e.localizedMessage.toString())
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) { // 播放状态发生变化
        if (isPlaying) { // 正在播放
            // The old timer is cancelled first, so repeated true callbacks never leave two timers
            // sending positions.
            positionTimer?.also {
                it.cancel()
                positionTimer = null
            }
            positionTimer = Timer()
            positionTimer?.also {
                // The first tick runs at once and then every 100 ms. The task keeps the
                // eventHolder it was given here, so a holder assigned later is not seen until
                // playback restarts.
                it.schedule(PlaybackInfoTask(eventHolder), 0, 100)
            }
        } else {
            positionTimer?.also {
                it.cancel()
                positionTimer = null
            }
        }
        GlobalScope.launch(Dispatchers.Main) {
            sendIsPlaying(this@PlayerController)
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) { // 播放器状态改变
        GlobalScope.launch(Dispatchers.Main) {
            sendPlaybackState(this@PlayerController)
        }
    }

    override fun onPlayerError(error: PlaybackException) { // 播放错误
        // Errors while playing local files send nothing. For remote URLs, the messageHandled flag
        // lets only the first error reach the view, and nothing here clears it again.
        if (!isLocal) {
            eventHolder?.let {
                val view = it.delegate as PlayerPlatformView
                if (!view.messageHandled) {
                    view.messageHandled = true
                    view.eventSink?.success(
                        mapOf(
                            Pair("eventType", "playUrlError"),
                            Pair("url", url),
                        )
                    )
                }
            }
        }
    }

    companion object {
        private val defaultSettings = lazy { PlayerSettings() }
    }
}
