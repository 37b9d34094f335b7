/*
 * Serves as one callback object in many roles: the integer tag fixed at construction picks the
 * role, and each method casts the untyped delegate to the type that role needs. Some constructors
 * derive the delegate from the tag, and others set a fixed tag from the arguments they receive.
 * The timeline drag callbacks read and edit the shared track list in PlaybackController, push it
 * back through updateVideos, and compare it on release with the view's previousClip. Several
 * methods report to a Flutter event sink as maps, and a static helper turns network capabilities
 * into a list of type names.
 */
package app.dispatch

import androidx.camera.core.impl.TagBundle
import androidx.recyclerview.widget.RecyclerView
import app.editortimeline.ElementTouchListener
import android.content.ClipDescription
import android.hardware.camera2.CaptureResult
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import app.audio.PlaybackController
import unidentified.EventSource
import app.mediapicker.OnItemsChangedListener
import app.mediapicker.OnClickedListener
import app.mediapicker.PhotoSelectorGridView
import app.mediapicker.SelectorPlatformView
import app.player.PlayerPlatformView
import app.video.plugin.VideoPlatformView
import exoplayer.MediaCodecAudioRenderer
import app.videotimeline.GapHolder
import app.videotimeline.ItemDragListener
import app.work.TaskRunnable
import app.runtime.AppRuntime
import channel.SinkListener
import coroutines.MappingCollector
import app.videotimeline.VideoTimelineView
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.Subtitle
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.common.internal.Preconditions
import io.flutter.plugin.common.EventChannel

/**
 * Shared callback object: [tag] selects the role it plays and [delegate] holds the object it forwards to.
 */
class DelegateDispatcher : appcompat.UnidentifiedInterface, zxing.BarcodeCallback, SinkListener, Continuation<Any?, Any?>,
    appcompat.MenuPresenterCallback, appcompat.MenuBuilderCallback, Subtitle,
    OnClickedListener, OnItemsChangedListener, Flow<Any?>, ItemDragListener {
    /**
     * Set once in a constructor and never changed; onAttach branches on it, and the constructors
     * use it to pick a default delegate.
     */
    @JvmField
    val tag: Int

    /**
     * Its runtime type depends on the role, so calling a method meant for another role fails with
     * a ClassCastException at that method's cast.
     */
    @JvmField
    var delegate: Any?

    constructor(i: Int) {
        tag = i
        // Tag 13 gets an empty FlagSet.Builder for setSelectedState, and tag 18 gets an
        // AtomicBoolean starting at false; any other tag leaves the delegate null.
        delegate = when (i) {
            13 -> FlagSet.Builder()
            18 -> AtomicBoolean(false)
            else -> null
        }
    }

    /**
     * The TagBundle argument is not kept; only the capture result is stored, under tag 17.
     */
    constructor(helper: TagBundle, captureResult: CaptureResult) {
        tag = 17
        delegate = captureResult
    }

    constructor(itemList: ArrayList<*>) {
        tag = 9
        // The delegate is a read-only view of the list, not a copy, so later changes to itemList
        // still show through it.
        delegate = Collections.unmodifiableList(itemList)
    }

    /**
     * Builds the tag 4 delegate from a content URI, its ClipDescription and an optional link URI,
     * all passed on unchanged.
     */
    constructor(
        inputFile: Uri?,
        description: ClipDescription,
        linkUri: Uri?
    ) {
        tag = 4
        // API 25 and later use InputContentInfoApi25Impl; older versions use InputContentInfoBaseImpl.
        delegate = if (Build.VERSION.SDK_INT >= 25) {
            androidxcore.InputContentInfoApi25Impl(
                inputFile,
                description,
                linkUri
            )
        } else {
            androidxcore.InputContentInfoBaseImpl(
                inputFile,
                description,
                linkUri
            )
        }
    }

    /**
     * Used for roles whose delegate is built by the caller; nothing here checks that tag and
     * delegate type match.
     */
    constructor(delegate: Any?, tag: Int) {
        this.tag = tag
        this.delegate = delegate
    }

    /**
     * Together with getEventTime, getNextEventTimeIndex and getCues, this describes a subtitle
     * with exactly one event, at time 0.
     */
    override fun getEventTimeCount(): Int {
        return 1
    }

    private fun noOp() {
        return
    }

    private fun noOpAlt() {
        return
    }

    /**
     * Closing a submenu closes its whole root menu first, with false passed to close. The
     * presenter's callback, if one is set, is then told about the original menu.
     */
    override fun onCloseMenu(menu: appcompat.MenuBuilder, flag: Boolean) {
        if (menu is appcompat.SubMenuBuilder) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val presenter = delegate as appcompat.ActionMenuPresenter
        val callback = presenter.callback
        callback?.onCloseMenu(menu, flag)
    }

    /**
     * Only index 0 exists; any other index fails the argument check with an
     * IllegalArgumentException.
     */
    override fun getEventTime(position: Int): Long {
        Assertions.checkArgument(position == 0)
        return 0L
    }

    /**
     * A negative position returns 0, because the single event at time 0 is still ahead. Any
     * position from 0 on returns -1, because no event lies after it. For example, -5 gives 0 and 0
     * gives -1.
     */
    override fun getNextEventTimeIndex(positionUs: Long): Int {
        return if (positionUs < 0L) 0 else -1
    }

    /**
     * The nested barcode view is paused before the beep and before the result is posted.
     */
    override fun barcodeResult(result: zxing.BarcodeResult) {
        val owner = delegate as zxing.CaptureManager
        owner.barcodeView.barcodeView.pause()

        val lock = owner.beepManager
        // The check of lock.beepEnabled and the call to playBeepSound() happen under the same lock,
        // so no other holder can change it in between.
        synchronized(lock) {
            if (lock.beepEnabled) lock.playBeepSound()
        }

        // The result is handled later via owner.handler.post, not on the calling thread.
        owner.handler.post(app.task.TaskRunner(17, this, result))
    }

    /**
     * Only tag 3 keeps the sink, storing it on the VideoPlatformView; other tags do not keep it.
     */
    override fun onAttach(sink: EventChannel.EventSink?) {
        when (tag) {
            3 -> (delegate as VideoPlatformView).eventSink = sink
            else -> delegate as EventSource
        }
    }

    /**
     * Adapter positions are one ahead of track indexes, so moving adapter item 3 to 1 swaps
     * tracks[2] with tracks[0] and sets lastMovedIndex to 0. Position 0 would give index -1, which
     * Collections.swap rejects with an IndexOutOfBoundsException.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val controlView = delegate as VideoTimelineView
        val adapter = controlView.adapter
        if (adapter != null) {
            adapter.notifyItemMoved(fromPosition, toPosition)
        }
        // The item list has no entry for the first adapter position.
        val fromIndex = fromPosition - 1
        val toIndex = toPosition - 1
        controlView.lastMovedIndex = toIndex
        Collections.swap(PlaybackController.tracks, fromIndex, toIndex)
    }

    /**
     * View type 0 is a gap holder with trim handles; types 1 and 4 are clips that can be dragged
     * to reorder; all other types are ignored.
     */
    override fun onChildDraw(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
        val viewType = viewHolder.itemViewType
        val controlView = delegate as VideoTimelineView

        if (viewType != 0) {
            if (viewType == 1 || viewType == 4) {
                // The touch listener is replaced only while the finger is down and no clip swap is
                // under way.
                if (!controlView.swapVideo && isCurrentlyActive) {
                    controlView.setOnTouchListener(
                        ElementTouchListener(
                            controlView,
                            viewHolder
                        )
                    )
                }
                if (!isCurrentlyActive) {
                    controlView.finishSwap()
                }
            }
        } else {
            val gapHolder = viewHolder as GapHolder
            val dragIndex = controlView.dragIndex
            val dragHandle = gapHolder.dragView
            val dragType = dragHandle.dragType
            val frameWidth = VideoTimelineView.frameWidth

            // Left handle: moves the clip start, items before it follow the finger.
            if (dragType == 1) {
                val leftDragControlIndex = controlView.leftDragControlIndex
                // currentX holds the dX seen on the previous call, so deltaX is only the movement
                // since then, and each call adds just that step to the clip.
                val newX = dX.toInt()
                val deltaX = (newX - controlView.currentX).toDouble()
                // Converts pixels to microseconds of the source: frameWidth pixels are one second of
                // playback, so half of frameWidth on a clip at speed 2 gives 1000000 µs.
                val deltaDuration =
                    (deltaX * PlaybackController.tracks[dragIndex].speed / frameWidth.toFloat() * 1000000).toLong()
                val item = PlaybackController.tracks[dragIndex]
                val newStartUs = item.cutStart + deltaDuration
                // Start and duration change by the same amount, so the clip end stays put; the
                // start must stay within 0 until the file's duration, and edits happen only while
                // the finger is down.
                // The start stays before the clip end, so the duration stays positive.
                if (newStartUs >= 0L && newStartUs < item.duration && isCurrentlyActive &&
                    item.cutDuration - deltaDuration > 0L) {
                    PlaybackController.tracks[dragIndex].cutStart += deltaDuration
                    PlaybackController.tracks[dragIndex].cutDuration -= deltaDuration
                    PlaybackController.updateVideos(PlaybackController.tracks)
                }
                // Every item before leftDragControlIndex gets the same translation as the handle.
                // Holders that are not laid out return null and are skipped.
                for (i in 0 until leftDragControlIndex) {
                    val h = controlView.findViewHolderForAdapterPosition(i)
                    if (h != null) {
                        h.itemView.translationX = dX
                    }
                }
                // Updated even when the edit above was refused, so a refused step is dropped
                // rather than added to the next one.
                controlView.currentX = newX
            }

            // Right handle: changes the clip duration, items after it follow the finger.
            if (dragHandle.dragType == 2) {
                val rightDragControlIndex = controlView.rightDragControlIndex
                // The right handle uses its on-screen x instead of dX, and currentStopX keeps the
                // previous value for the next delta.
                val location = IntArray(2)
                dragHandle.getLocationOnScreen(location)
                val xPosition: Int = location[0]
                val deltaX = (xPosition - controlView.currentStopX).toDouble()
                // Uses the same pixel-to-microsecond scale as the left handle; for example,
                // frameWidth 200 at speed 1 with a 50 px move adds 250000 µs to cutDuration.
                val endValue: Long =
                    (deltaX * PlaybackController.tracks[dragIndex].speed / frameWidth.toFloat() * 1000000).toLong()
                val item = PlaybackController.tracks[dragIndex]
                val duration: Long = item.cutDuration
                // Duration must stay positive and the clip end must stay before the file's duration.
                if (duration + endValue > 0L && item.cutStart + duration + endValue < item.duration && isCurrentlyActive) {
                    PlaybackController.tracks[dragIndex].cutDuration += endValue
                    PlaybackController.updateVideos(PlaybackController.tracks)
                }
                // The !! throws a NullPointerException if the view has no adapter.
                val itemCount = controlView.adapter!!.itemCount
                // Items after the right handle's index follow the finger, up to the last adapter
                // position.
                for (i in rightDragControlIndex + 1 until itemCount) {
                    val h = controlView.findViewHolderForAdapterPosition(i)
                    if (h != null) {
                        h.itemView.translationX = dX
                    }
                }
                controlView.currentStopX = xPosition
            }

            // Read on every call, but used only on release, to compare the selected track with the
            // saved previousClip.
            val mediaItem = PlaybackController.tracks[controlView.getSelectedVideoIndex()]
            // On release, changes are committed only when start or duration differ from
            // previousClip; a copy then becomes the baseline for the next comparison.
            if (!isCurrentlyActive) {
                val previous = controlView.previousClip
                if (previous.cutStart != mediaItem.cutStart || previous.cutDuration != mediaItem.cutDuration) {
                    controlView.setTimelineDuration()
                    PlaybackController.updateVideos(PlaybackController.tracks)
                    controlView.previousClip =
                        PlaybackController.tracks[controlView.getSelectedVideoIndex()].copy()
                    // After a commit, TaskRunnable runs on the view's thread 100 ms later, through
                    // postDelayed.
                    controlView.postDelayed(
                        TaskRunnable(controlView, 3),
                        100L
                    )
                }
            }
        }
    }

    /**
     * Expects the FlagSet.Builder made by the tag 13 constructor. Adding a position that is
     * already set changes nothing, so repeats are harmless.
     */
    fun setSelectedState(pos: Int, isSelected: Boolean) {
        // Deselection is ignored; only selected positions reach add.
        val state = delegate as FlagSet.Builder
        if (isSelected) {
            state.add(pos)
        }
    }

    /**
     * Returns true only when a presenter callback exists and accepts the submenu.
     */
    override fun onOpenSubMenu(menu: appcompat.MenuBuilder): Boolean {
        val presenter = delegate as appcompat.ActionMenuPresenter
        // The presenter's own menu is answered false without asking the listener.
        if (menu === presenter.menu) return false
        (menu as appcompat.SubMenuBuilder).item
        val listener = presenter.callback
        return listener != null && listener.onOpenSubMenu(menu)
    }

    override fun onItemsChanged(list: List<*>?) {

    }

    /**
     * Collects the delegate flow through a MappingCollector wrapped around the downstream
     * collector, so each value reaches the caller through that wrapper.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        (delegate as Flow<Any?>).collect(MappingCollector(collector, 1))
    }

    override fun onDetach() {
        val i = tag
    }

    /**
     * Sends a one-key map under clickPath; nothing is sent while the sink is null.
     */
    override fun onClicked(path: String) {
        val eventSink = (delegate as SelectorPlatformView).eventSink
        eventSink?.success(mapOf("clickPath" to path))
    }

    /**
     * The error is always logged first. The AudioSinkErrorTask is posted only if the event
     * dispatcher has a handler; with no handler, the log entry is all that happens.
     */
    fun onAudioSinkError(error: Exception) {
        com.google.android.exoplayer2.util.Log.e("MediaCodecAudioRenderer", "Audio sink error", error)
        val eventDispatcher = (delegate as MediaCodecAudioRenderer).eventDispatcher
        val handler = eventDispatcher.handler
        handler?.post(exoplayer.AudioSinkErrorTask(eventDispatcher, error, 1))
    }

    /**
     * A failed task goes on with the fixed string NO_RECAPTCHA in place of a token, so
     * callWithToken runs in both cases. checkNotNull throws a NullPointerException if a failed
     * task carries no exception. A successful task's result is passed on as is, including null.
     */
    override fun then(task: Task<Any?>): Any? {
        val successful = task.isSuccessful
        val wrapper = delegate as firebase.RecaptchaCallWrapper
        val validatedRecaptchaToken: String?

        if (!successful) {
            val exception = task.exception
            Preconditions.checkNotNull(exception)
            Log.e(
                "RecaptchaCallWrapper",
                "Failed to get Recaptcha token, error - " + exception?.message + "\n\n Failing open with a fake token."
            )
            validatedRecaptchaToken = "NO_RECAPTCHA"
        } else {
            validatedRecaptchaToken = task.result as String?
        }

        return wrapper.callWithToken(validatedRecaptchaToken)
    }

    /**
     * A null from D.g_2.h stops the call with an IllegalStateException before anything is sent.
     * Otherwise the i6.z holding both values goes out as a one-element argument list over the
     * channel named for onPurchasesUpdated.
     */
    fun onPurchasesUpdated(
        billingResult: e1.d_2?,
        purchases: List<*>?
    ) {
        val resultBuilder = D.g_2.g(billingResult)
        val purchasesBuilder = D.g_2.h(purchases)
        val singleReply = i6.z()
        singleReply.a = resultBuilder
        if (purchasesBuilder == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        singleReply.b = purchasesBuilder
        val replyHandler = f1.b_2(10)
        val inAppPurchaseCallbackApi = delegate as Q5.x_2
        val codec = i6.e_2.d
        val messenger = inAppPurchaseCallbackApi.a
        val methodChannel = B.c_2(
            messenger,
            "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated",
            codec,
            null,
            4
        )
        val arguments = Collections.singletonList(singleReply)
        methodChannel.M(
            ArrayList(arguments),
            i6.d_2(
                replyHandler,
                "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated",
                1
            )
        )
    }

    /**
     * Sends the selected paths under selectPaths; nothing is sent while the sink is null.
     */
    fun onSelected(paths: List<*>) {
        // The grid's onSelectedListener must have a SelectorPlatformView as its delegate.
        val selectedListener = (delegate as PhotoSelectorGridView).getOnSelectedListener()
        val eventSink = (selectedListener.delegate as SelectorPlatformView).eventSink
        eventSink?.success(mapOf("selectPaths" to paths))
    }

    /**
     * Nothing is read or sent unless the PlayerPlatformView has a sink. isPlaying needs all three
     * of: state READY, playWhenReady, and no suppression reason.
     */
    fun sendPlaybackInfo() {
        val eventSink = (delegate as PlayerPlatformView).eventSink
        if (eventSink != null) {
            val exoPlayer = AppRuntime.playerManager().player
            val playbackState = exoPlayer.playbackState
            val isPlaying = exoPlayer.playbackState == Player.STATE_READY && exoPlayer.playWhenReady && exoPlayer.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE
            val isVolumeOff = exoPlayer.volume == 0.0f

            // Buffered share of the media in percent, 0 when either time is unset.
            val bufferedPosition: Long = exoPlayer.bufferedPosition
            val duration: Long = exoPlayer.duration
            val bufferedPercentage: Int
            // For example, 30000 ms buffered of 120000 gives 25. A zero duration counts as fully
            // buffered, and the result is clamped to 0..100.
            if (bufferedPosition != C.TIME_UNSET && duration != C.TIME_UNSET) {
                bufferedPercentage = if (duration == 0L) {
                    100
                } else {
                    Util.constrainValue(
                        (bufferedPosition * 100L / duration).toInt(),
                        0,
                        100
                    )
                }
            } else {
                bufferedPercentage = 0
            }

            // True whenever any part of the media is buffered.
            val isBuffering = bufferedPercentage > 0
            // ExoPlayer gives positions in milliseconds, so the times sent are multiplied by 1000
            // into microseconds.
            eventSink.success(
                mapOf(
                    "eventType" to "info",
                    "data" to mapOf(
                        "playbackState" to playbackState,
                        "isPlaying" to isPlaying,
                        "isVolumeOff" to isVolumeOff,
                        "isBuffering" to isBuffering,
                        "currentPosition" to exoPlayer.currentPosition * 1000L,
                        "duration" to exoPlayer.duration * 1000L
                    )
                )
            )
        }

        return
    }

    /**
     * A non-negative time returns the delegate's full cue list; a negative time returns an empty
     * list, matching the single event at time 0.
     */
    override fun getCues(l: Long): List<Cue> {
        val list = if (l >= 0L) delegate as List<Cue> else Collections.emptyList<Cue>()
        return list
    }

    companion object {
        /**
         * A null value or a missing internet capability gives just "none". Otherwise each matching
         * transport adds a name in a fixed order: wifi (which also covers Wi-Fi Aware), ethernet,
         * vpn, mobile, bluetooth. VPN over Wi-Fi, for example, gives ["wifi", "vpn"].
         */
        @JvmStatic
        fun getNetworkTypes(networkCapabilities: NetworkCapabilities?): ArrayList<String> {
            val internetCapability = NetworkCapabilities.NET_CAPABILITY_INTERNET
            val list: ArrayList<String> = arrayListOf<String>()
            if (networkCapabilities == null || !networkCapabilities.hasCapability(internetCapability)) {
                list.add("none")
            } else {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_WIFI_AWARE
                    )
                ) {
                    list.add("wifi")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    list.add("ethernet")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    list.add("vpn")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    list.add("mobile")
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    list.add("bluetooth")
                }
                // Internet access with none of the listed transports is reported as "other".
                if (list.isEmpty() && networkCapabilities.hasCapability(internetCapability)) {
                    list.add("other")
                }
                if (list.isEmpty()) {
                    list.add("none")
                }
            }
            return list
        }
    }
}
