/*
 * Hosts the shared app player inside a Flutter platform view. A TextureView becomes the player's
 * video surface, and the media named in the creation parameters is loaded during construction.
 * Each view instance opens its own method channel and event channel, with its view id as the
 * suffix. Commands from Dart then reach the shared player, and player events flow back through the
 * event sink. The manager's callbacks point at this view until dispose, which detaches them only
 * if no newer view has taken them over. A helper reads a file's video size and rotation to report
 * its display aspect ratio.
 */
package app.player

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.view.TextureView
import android.view.View

import app.dispatch.DelegateDispatcher
import app.runtime.AppRuntime

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * creationParams must be a map holding url, isLocal, isRepeat and volume, because init casts each
 * entry directly to its expected type.
 */
class PlayerPlatformView constructor(
    context: Context, id: Int, binding: FlutterPlugin.FlutterPluginBinding, private val creationParams: Any?
) : PlatformView, MethodChannel.MethodCallHandler  {
    private val textureView: TextureView = TextureView(context)
    private lateinit var playerEventChannel: EventChannel
    private lateinit var playerMethodChannel: MethodChannel
    /**
     * Stays null until Dart subscribes to the event channel, and outgoingEvent silently drops
     * events while it is null.
     */
    var eventSink: EventSink? = null
    var messageHandled = false

    override fun getView(): View = textureView

    init {
        EventBus.getDefault().register(this)
        playerMethodChannel =
            MethodChannel(
                binding.binaryMessenger, "axisera.tech/flutter_player_" + id.toString()
            )

        playerEventChannel =
            EventChannel(
                binding.binaryMessenger, "axisera.tech/player_view_event_" + id.toString()
            )

        val paramsMap = creationParams as Map<String, Any>
        val url = paramsMap["url"] as String
        val isLocal = paramsMap["isLocal"] as Boolean
        val isRepeat = paramsMap["isRepeat"] as Boolean
        // Volume is parsed through its string form so that both integer and floating Dart numbers
        // are accepted, e.g. 1 becomes 1.0 and 0.5 stays 0.5.
        val playerVolume = paramsMap["volume"].toString().toFloat()

        // The player is shared through AppRuntime, so this rebinds its video output to this view's
        // texture.
        AppRuntime.playerManager().player.setVideoTextureView(textureView)
        AppRuntime.playerManager().loadMedia(url, isLocal, isRepeat, playerVolume)
        // This replaces any callback a previous view installed, so the most recently constructed
        // view receives the player events.
        AppRuntime.playerManager().onEvent = ::outgoingEvent
        // The controller reaches this view through the dispatcher for its info and error events.
        AppRuntime.playerManager().eventHolder = DelegateDispatcher(this, 0)
        playerMethodChannel.setMethodCallHandler(this)
        playerEventChannel.setStreamHandler(object: EventChannel.StreamHandler {

            override fun onListen(arguments: Any?, events: EventSink) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {

            }
        })

    }

    override fun dispose() {
        EventBus.getDefault().unregister(this)
        playerMethodChannel.setMethodCallHandler(null)
        playerEventChannel.setStreamHandler(null)
        // The shared player drops its callbacks only while they still lead to this view.
        if (AppRuntime.playerManager().eventHolder?.delegate === this) {
            AppRuntime.playerManager().onEvent = null
            AppRuntime.playerManager().eventHolder = null
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (messageHandled) {
            return
        }

        messageHandled = true
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "videoRatio" -> {
                val paramsMap = call.arguments as Map<String, Any>
                val pathStr = paramsMap["path"] as String

                result.success(videoRatio(pathStr))
            }

            "setPlayerUrl" -> {
                val paramsMap = call.arguments as Map<String, Any>
                val url = paramsMap["url"] as String
                val isLocal = paramsMap["isLocal"] as Boolean
                val isRepeat = paramsMap["isRepeat"] as Boolean
                val playerVolume = paramsMap["volume"].toString().toFloat()

                AppRuntime.playerManager().loadMedia(url, isLocal, isRepeat, playerVolume)
                result.success(true)
            }

            "play" -> {
                AppRuntime.playerManager().player.playWhenReady = true
                result.success(true)
            }

            "pause" -> {
                AppRuntime.playerManager().player.playWhenReady = false
                result.success(true)
            }

            "seekTo" -> {
                val paramsMap = call.arguments as Map<String, Any>
                // The position is converted through its string form so that a Dart int arriving as
                // either Integer or Long is accepted.
                val seekTo = paramsMap["positionMs"].toString().toLong()
                AppRuntime.playerManager().player.seekTo(seekTo)
                result.success(true)
            }

            "volumeOff" -> {
                val paramsMap = call.arguments as Map<String, Any>
                val isOff = paramsMap["volumeOff"] as Boolean
                // Unmuting restores full volume 1.0, not the volume passed to loadMedia.
                AppRuntime.playerManager().player.volume = if (isOff) 0F else 1F
                result.success(true)
            }

            "removeMedias" -> {
                // Removes every media item of the current timeline from the player
                val exoPlayer = AppRuntime.playerManager().player
                val windowCount = exoPlayer.currentTimeline.windowCount
                val size = exoPlayer.mediaItemCount
                // The end index is clamped to both counts so removeMediaItems never gets an end
                // past the playlist; e.g. 3 windows and 2 items removes indices 0 and 1.
                val toIndex = Math.min(windowCount, size)
                if (size > 0 && toIndex != 0) {
                    exoPlayer.removeMediaItems(0, toIndex)
                }
                result.success(true)
            }

            "release" -> {
                result.success(true)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    private fun outgoingEvent(event: String, value: Double?) {
        if (eventSink != null) {
            eventSink!!.success(
                mapOf(
                    "event" to event, "value" to value
                )
            )
        }

    }

    /**
     * Opens the file twice: MediaExtractor supplies the first video track's width and height, and
     * MediaMetadataRetriever supplies its rotation. Nested finally blocks release both objects
     * even when a step throws.
     */
    private fun videoRatio(path: String): Double {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)

            var trackIndex = -1
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                // Only the first track whose MIME type starts with video/ is used, and any later
                // video tracks are ignored.
                val founded = mime!!.startsWith("video/")
                if (founded) {
                    trackIndex = i
                    break;
                }
            }
            extractor.selectTrack(trackIndex)
            val format = extractor.getTrackFormat(trackIndex)
            val width = format.getInteger(MediaFormat.KEY_WIDTH)
            val height = format.getInteger(MediaFormat.KEY_HEIGHT)

            val metaDataRetriever = MediaMetadataRetriever()
            try {
                metaDataRetriever.setDataSource(path)
                val metaDataRotation =
                    metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                // Missing rotation metadata is treated as 0 degrees.
                val rotation = metaDataRotation?.toInt() ?: 0

                var ratio = 0.0
                // Quarter-turn rotations swap the axes: 1920x1080 at 90 degrees gives 1080/1920 =
                // 0.5625, while at 0 or 180 degrees it gives 1920/1080 ≈ 1.778.
                if (rotation % 180 == 0) {
                    ratio = width.toDouble() / height.toDouble()
                } else {
                    ratio = height.toDouble() / width.toDouble()
                }

                return ratio
            } finally {
                metaDataRetriever.release()
            }
        } finally {
            extractor.release()
        }
    }
}
