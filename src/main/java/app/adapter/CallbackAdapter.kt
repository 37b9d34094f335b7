/*
 * Routes many unrelated callback interfaces through one object and picks the behaviour from the
 * `type` tag and the `target` object that each constructor stores. Each interface method casts
 * `target` to the class it needs. Calling a method on an instance built for a different purpose
 * therefore throws ClassCastException. The handled work includes building content info, peeking
 * ID3 tags, reading camera zoom limits and flash availability, coordinating export audio and muxer
 * events, menu and popup hover handling, finishing a billing proxy activity, forwarding
 * media-picker events, token-refresh backoff, timeline long presses and delegating to a value
 * store.
 */
package app.adapter

import android.content.ClipData
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Range
import android.view.ContentInfo
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.tasks.OnFailureListener

import java.io.EOFException
import java.io.IOException
import java.nio.BufferUnderflowException
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import host.NotifierHost as AudioProcessor
import firebase.TokenRefresher
import com.google.android.exoplayer2.util.ParsableByteArray as ByteScanner
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat as CharacteristicsCompat
import camerax.DeviceCompatApi28
import camerax.DeviceCompatBase
import camerax.HandlerHolder
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.Subtitle as CaptionTrack
import androidx.camera.core.Logger as CameraLog
import androidx.camera.camera2.impl.Camera2ImplConfig.Builder as RequestOptionsBuilder
import camerax.CameraControlImpl
import camerax.CaptureResultListener
import java.util.concurrent.Executor as CameraExecutor
import app.audio.ElementStore
import app.editortimeline.TimelineView
import app.editortimeline.ElementPressListener
import edit.PressEndTask
import app.editortimeline.ElementViewHolder
import app.editortimeline.TrackListAdapter.RowHolder
import firebase.ServiceException
import com.google.android.exoplayer2.extractor.ExtractorInput as PeekableInput
import app.mediapicker.OnClickedListener as PathClickListener
import app.mediapicker.OnInitDataListener as DataInitListener
import app.mediapicker.OnSelectedListener as PathSelectListener
import app.mediapicker.SelectorPlatformView
import coroutines.MappingCollector
import appcompat.SubmenuHoverTask
import com.google.android.exoplayer2.metadata.id3.Id3Decoder as TagDecoder
import appcompat.CascadingInfo
import appcompat.CascadingPopup
import android.view.MenuItem as MenuEntry
import androidx.appcompat.view.menu.MenuBuilder as MenuNode
import androidx.appcompat.view.menu.MenuPresenter.Callback as PresenterCallback
import com.google.android.exoplayer2.metadata.Metadata as TagMetadata
import appcompat.WindowDelegate
import appcompat.PanelState
import datastore.PreferencesUpdate
import camerax.DeviceCaptureQuirk
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import androidx.camera.camera2.internal.compat.quirk.FlashAvailabilityBufferUnderflowQuirk as FlashBufferUnderflowQuirk
import recording.AudioFormatTask
import app.export.AudioEncodeLauncher as AudioStartTask
import app.export.ChatRecorderHolder as Recorder
import firebase.ValueHolder
import datastore.ValueStore
import com.google.android.exoplayer2.metadata.id3.Id3Decoder.FramePredicate
import androidxcore.ContentBuilder
import androidx.core.view.ContentInfoCompat as ContentInfoHolder
import androidx.core.view.ViewCompat
import androidx.appcompat.widget.MenuItemHoverListener as ItemHoverListener
import unidentified.MenuListener

public class CallbackAdapter : ActivityResultCallback<ActivityResult>, ContentBuilder, CaptionTrack, PresenterCallback,
    Flow<Any?>, OnFailureListener, ItemHoverListener, MenuListener, PathClickListener, DataInitListener,
    PathSelectListener, ElementPressListener, ValueStore<Any?> {
    /**
     * Fixed at construction: 2, 18, 20, 22, 24, 28 and 29 come from the dedicated constructors,
     * and any other value comes from the (o, i) constructor. Only applySettings, maxZoom and
     * minZoom branch on it; every other method ignores it and relies on what `target` holds.
     */
    @JvmField
    val type: Int  // for tagging the instance of this class

    /**
     * The object that every callback works on, so its class must match the methods that will be
     * called. It stays null when the Int constructor gets a type other than 18, 28 or 29.
     */
    @JvmField
    var target: Any? = null

    constructor(type: Int) {
        this.type = type
        when (type) {
            18 -> target = AtomicInteger(0)
            // Type 28 gets a 10-byte scratch buffer, which is exactly one ID3 header as read by
            // peekId3Data.
            28 -> target = ByteScanner(10)
            29 -> target = DeviceQuirks.get(DeviceCaptureQuirk::class.java)
        }
    }

    constructor(clipData: ClipData, i: Int) {
        type = 2
        // The build, setExtras, setLinkUri and setFlags overrides all cast target to this builder,
        // so only this constructor supports them.
        target = ContentInfo.Builder(clipData, i)
    }

    constructor(cameraDevice: CameraDevice, handler: Handler) {
        type = 24
        // Devices on SDK 28 or later get DeviceCompatApi28, where a null device fails fast through
        // requireNonNull. Older devices get DeviceCompatBase, which also keeps the handler in a
        // HandlerHolder.
        if (Build.VERSION.SDK_INT >= 28) {
            target = DeviceCompatApi28(Objects.requireNonNull(cameraDevice), null)
        } else {
            target = DeviceCompatBase(cameraDevice, HandlerHolder(handler))
        }
    }

    /**
     * The caller chooses both the tag and the target. The target must match the callbacks that
     * will be used: a Recorder for onAudioEvent, a WindowDelegate for the menu callbacks, a
     * CascadingPopup for hover, a SelectorPlatformView for picker events, and a TimelineView for
     * presses.
     */
    constructor(o: Any?, i: Int) {
        type = i
        target = o
    }

    /**
     * The executor becomes the target, and the flash lookup result is only logged. The constructor
     * ends by registering a CaptureResultListener that wraps this adapter in the camera control's
     * session listener set.
     */
    constructor(cameraControl: CameraControlImpl, cameraCharacteristicsCompat: CharacteristicsCompat, executor: CameraExecutor) {
        type = 22
        target = executor
        // On devices with the buffer-underflow quirk, the same lookup is wrapped so that a
        // BufferUnderflowException is swallowed instead of escaping the constructor.
        if (DeviceQuirks.get(FlashBufferUnderflowQuirk::class.java) != null) {
            CameraLog.d("FlashAvailability", "Device has quirk " + FlashBufferUnderflowQuirk::class.java.simpleName + ". Checking for flash availability safely...")
            try {
                val flashAvailable = cameraCharacteristicsCompat.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                if (flashAvailable == null) {
                    CameraLog.w("FlashAvailability", "Characteristics did not contain key FLASH_INFO_AVAILABLE. Flash is not available.")
                }
            } catch (e: BufferUnderflowException) {
                // ignored
            }
        } else {
            val flashAvailable = cameraCharacteristicsCompat.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
            if (flashAvailable == null) {
                CameraLog.w("FlashAvailability", "Characteristics did not contain key FLASH_INFO_AVAILABLE. Flash is not available.")
            }
        }
        MutableLiveData(0)
        (cameraControl.sessionCallback.listeners as HashSet<Any?>).add(CaptureResultListener(this, 0))
    }

    constructor(cameraCharacteristicsCompat: CharacteristicsCompat) {
        type = 20
        // Stores the zoom ratio range, which maxZoom and minZoom read for type 20.
        target = cameraCharacteristicsCompat.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
    }

    private fun handleCaptureResult(totalCaptureResult: TotalCaptureResult) {
    }

    private fun handleCaptureFailure(totalCaptureResult: TotalCaptureResult) {
    }

    private fun resetSettings(builder: RequestOptionsBuilder) {
    }

    /**
     * Event codes drive the export pipeline. 0 starts audio encoding, 1 stores the audio format
     * and starts the muxer step, 2 and 3 mark the audio or video stream finished, and 4 hands the
     * muxer to the audio processor. Any other code is ignored. The tasks are launched in
     * GlobalScope on the main dispatcher, so they are not tied to any lifecycle.
     */
    fun onAudioEvent(event: Int, map: Map<*, *>) {
        val scope = GlobalScope
        val recorder = target as Recorder
        when (event) {
            0 -> {
                val audioProcessor: AudioProcessor = recorder.audioProcessor
                // A video without sound has no PCM to encode: the muxer starts with the picture
                // alone (AudioFormatTask adds no audio track) and the sound counts as done.
                if (audioProcessor.segment.pcmFilePath.isEmpty()) {
                    scope.launch(Dispatchers.Main, block = AudioFormatTask(recorder, null))
                    audioProcessor.done = true
                    return
                }
                scope.launch(Dispatchers.Main, block = AudioStartTask(audioProcessor, null) as suspend CoroutineScope.() -> Unit)
            }
            1 -> {
                // Event 1 needs an "audioFormat" entry holding a MediaFormat; the cast fails if
                // the entry is missing or has another type.
                recorder.audioFormat = map["audioFormat"] as MediaFormat
                scope.launch(Dispatchers.Main, block = AudioFormatTask(recorder, null))
            }
            2 -> {
                // tryFinish runs after each finish flag is set, so it is called once per stream
                // that reports completion.
                recorder.audioFinished = true
                Recorder.tryFinish(recorder)
            }
            3 -> {
                recorder.videoFinished = true
                Recorder.tryFinish(recorder)
            }
            4 -> {
                val audioProcessor: AudioProcessor = recorder.audioProcessor
                val trackIndex = recorder.audioTrackIndex
                // By event 4 the recorder must already have a muxer; a null muxer throws here
                // before the processor is touched.
                val muxer = recorder.muxer!!
                audioProcessor.trackIndex = trackIndex
                audioProcessor.muxer = muxer
                // The ready flag is set last, after the track index and muxer are in place.
                audioProcessor.muxerReady = true
            }
            else -> return
        }
    }

    /**
     * Peeks back-to-back ID3v2 tags from the current peek position. Only the first tag is decoded;
     * later ones are skipped. The read position is never moved. For example, two tags with frame
     * sizes 100 and 50 give peekedBytes 110 + 60 = 170, and the peek position ends 170 bytes
     * ahead. The result is null when the input does not start with a tag.
     */
    @Throws(IOException::class)
    fun peekId3Data(input: PeekableInput, framePredicate: FramePredicate?): TagMetadata? {
        val scratch = target as ByteScanner
        var metadata: TagMetadata? = null
        var peekedBytes = 0
        while (true) {
            try {
                // Running out of input while peeking a header ends the scan rather than failing
                // the whole call.
                input.peekFully(scratch.data, 0, 10, false)
            } catch (e: EOFException) {
                break
            }
            // Rewinds the scratch buffer so that each header is read from its first byte.
            scratch.setPosition(0)
            // 4801587 is the "ID3" tag header
            if (scratch.readUnsignedInt24() != 4801587) {
                break
            }
            // Skips the two version bytes and the flags byte that follow the identifier in an
            // ID3v2 header.
            scratch.skipBytes(3)
            // The size is synchsafe, with 7 bits per byte, and excludes the 10-byte header, which
            // is why tagLength adds 10.
            val framesLength = scratch.readSynchSafeInt()
            val tagLength = framesLength + 10
            if (metadata == null) {
                val tagBytes = ByteArray(tagLength)
                // The decoder is given the whole tag, so the already-peeked header is copied to
                // the front before the frames are peeked after it.
                System.arraycopy(scratch.data, 0, tagBytes, 0, 10)
                input.peekFully(tagBytes, 10, framesLength, false)
                metadata = TagDecoder(framePredicate).decode(tagBytes, tagLength)
            } else {
                input.advancePeekPosition(framesLength, false)
            }
            peekedBytes += tagLength
        }
        // Resetting and then advancing by the total leaves the peek position just past every tag,
        // whether or not the scan stopped on EOF.
        input.resetPeekPosition()
        input.advancePeekPosition(peekedBytes, false)
        return metadata
    }

    /**
     * Together with getEventTime returning 0 and getNextEventTimeIndex returning -1, this behaves
     * as a subtitle with one event at time zero. The cues from getCues apply at every time.
     */
    override fun getEventTimeCount(): Int {
        return 1
    }

    /**
     * Finds the panel whose menu is the root of the closing menu, using a linear scan. If no panel
     * matches, or panels is null, nothing happens. Closing a submenu reports onPanelClosed for the
     * root menu and then force-closes the panel. A top-level close passes allMenusAreClosing
     * through.
     */
    override fun onCloseMenu(menu: MenuNode, allMenusAreClosing: Boolean) {
        val rootMenu = menu.rootMenu
        val isSubMenu = rootMenu !== menu
        val menuToFind = if (isSubMenu) rootMenu else menu
        val host = target as WindowDelegate
        val panels = host.panels
        val length = panels?.size ?: 0
        var index = 0
        var panel: PanelState?
        while (true) {
            if (index >= length) {
                panel = null
                break
            }
            panel = panels!![index]
            if (panel != null && panel.menu === menuToFind) {
                break
            }
            index++
        }
        if (panel != null) {
            if (isSubMenu) {
                host.onPanelClosed(panel.featureId, panel, rootMenu)
                host.closePanel(panel, true)
            } else {
                host.closePanel(panel, allMenusAreClosing)
            }
        }
    }

    override val data: Flow<Any?>
        get() = (target as ValueStore<Any?>).data

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        return -1
    }

    override fun build(): ContentInfoHolder {
        // Builds the platform ContentInfo from the builder set up by the ClipData constructor,
        // then wraps it in the compat type.
        return ContentInfoHolder.toContentInfoCompat((target as ContentInfo.Builder).build())
    }

    /**
     * Schedules a SubmenuHoverTask 200 ms later for the popup entry after the hovered menu. For
     * example, with three infos and the menu at index 1, the task gets infos[2]; at index 2 it
     * gets null. A menu that is not in the list schedules nothing.
     */
    override fun onItemHoverEnter(menu: MenuNode, item: MenuEntry) {
        val popup = target as CascadingPopup
        // A null token removes every pending callback, so only the latest hover can fire.
        popup.handler.removeCallbacksAndMessages(null)
        val infos = popup.infos
        val size = infos.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (infos[index] as CascadingInfo).menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val nextInfo = if (index < infos.size) infos[index] as CascadingInfo else null
        val callback = SubmenuHoverTask(this, nextInfo, item, menu)
        val uptimeMillis = SystemClock.uptimeMillis() + 200L
        // Posting with the menu as token lets onItemHoverExit cancel just this menu's task.
        popup.handler.postAtTime(callback, menu, uptimeMillis)
    }

    override fun setExtras(extras: Bundle?) {
        (target as ContentInfo.Builder).setExtras(extras)
    }

    /**
     * Forwards the billing response code, with the result's extras, to the activity's receiver
     * when one is set. It logs when the result code is not -1 or the response code is not 0. It
     * finishes the proxy activity in every case.
     */
    override fun onActivityResult(result: ActivityResult) {
        val activity = target as ProxyBillingActivityV2
        val data = result.data
        val responseCode = zze.zzf(data, "ProxyBillingActivityV2").responseCode
        val resultReceiver = activity.M
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, data?.extras)
        }
        val resultCode = result.resultCode
        if (resultCode != -1 || responseCode != 0) {
            zze.zzl("ProxyBillingActivityV2", "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode)
        }
        activity.finish()
    }

    override fun onItemHoverExit(menu: MenuNode, item: MenuEntry) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun onDataInitialized(count: Int) {
        // Every picker event is dropped when the platform view has no event sink.
        val events = (target as SelectorPlatformView).eventSink
        if (events != null) {
            val parameters = arrayOf(Pair<String, Any>("dataInitialized", ""), Pair<String, Any>("count", count))
            // Sends a map with keys "dataInitialized" (an empty string) and "count".
            events.success(mapOf(*parameters))
        }
    }

    /**
     * Acts only for a root menu on a host with an action bar, a window callback and a host that is
     * not destroyed. It always returns true, whether or not the callback is notified.
     */
    override fun onOpenSubMenu(subMenu: MenuNode): Boolean {
        if (subMenu === subMenu.rootMenu) {
            val host = target as WindowDelegate
            if (host.hasActionBar) {
                val callback = host.window.callback
                if (callback != null && !host.isDestroyed) {
                    callback.onMenuOpened(108, subMenu)
                }
            }
        }
        return true
    }

    override fun setLinkUri(uri: Uri?) {
        (target as ContentInfo.Builder).setLinkUri(uri)
    }

    override fun getEventTime(index: Int): Long {
        return 0L
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        (target as Flow<Any?>).collect(MappingCollector(collector, 0))
    }

    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        // The transform is wrapped in a PreferencesUpdate before being handed to the target store.
        return (target as ValueStore<Any?>).updateData(PreferencesUpdate(transform, null))
    }

    /**
     * Only a ServiceException reschedules; other failures are ignored. As worked values, a delay
     * of 240 becomes 480, 480 becomes 960, 960 stays 960, and 45 resets to 30.
     */
    override fun onFailure(exception: Exception) {
        if (exception is ServiceException) {
            val logger = TokenRefresher.logger
            logger.debug("Failure to refresh token; scheduling refresh after failure")
            val refresher = (target as ValueHolder).value as TokenRefresher
            val seconds = refresher.delaySeconds.toInt()

            // back off by doubling up to 960 seconds, otherwise start over at 30
            var nextDelay = 960L
            if (seconds != 30 && seconds != 60 && seconds != 120 && seconds != 240 && seconds != 480) {
                if (seconds != 960) {
                    nextDelay = 30L
                }
            } else {
                nextDelay = 2L * refresher.delaySeconds
            }
            refresher.delaySeconds = nextDelay
            // The wall-clock time of the next attempt is stored in milliseconds, and the same
            // delay in milliseconds is then posted to the handler.
            refresher.nextRefreshAt = refresher.delaySeconds * 1000L + System.currentTimeMillis()
            logger.debug("Scheduling refresh for " + refresher.nextRefreshAt)
            refresher.handler.postDelayed(refresher.refreshTask, refresher.delaySeconds * 1000L)
        }
    }

    override fun onPathSelected(path: String) {
        val events = (target as SelectorPlatformView).eventSink
        if (events != null) {
            events.success(mapOf(Pair("selectPath", path)))
        }
    }

    override fun onClicked(path: String) {
        val events = (target as SelectorPlatformView).eventSink
        if (events != null) {
            events.success(mapOf(Pair("clickPath", path)))
        }
    }

    override fun onPressCleared(viewHolder: RecyclerView.ViewHolder) {
    }

    /**
     * Long-press handling applies only to holders of view type 1. Setting a long press clears any
     * selected element and raises the pressed row. Releasing any holder schedules PressEndTask 50
     * ms later.
     */
    override fun onPressChanged(viewHolder: RecyclerView.ViewHolder, pressed: Boolean, rowPosition: Int, itemPosition: Int) {
        val viewType = viewHolder.itemViewType
        val editView = target as TimelineView
        if (viewType == 1) {
            // An item position of -1 drops the long-pressed element, whatever the pressed flag is.
            if (itemPosition == -1) {
                editView.longPressElement = null
                editView.recyclerView?.invalidateItemDecorations()
                return
            }
            val hasLongPress = editView.longPressElement != null
            // Acts only when the pressed flag disagrees with whether an element is already held,
            // so repeated events with the same state do nothing.
            if (hasLongPress != pressed) {
                if (!hasLongPress) {
                    // Element slots sit at even item positions starting at 2, so position 6 maps
                    // to element index 2. An empty lookup returns early without redrawing
                    // decorations.
                    val element = ElementStore.getElementAt(rowPosition, itemPosition / 2 - 1) ?: return
                    editView.longPressElement = element
                    if (editView.selectedElement != null) {
                        val selected = editView.selectedElement!!
                        val index = ElementStore.indexOfElement(selected.row, editView.selectedElement!!)
                        if (index != -1) {
                            val recyclerView = editView.recyclerView
                            val rowHolder = if (recyclerView != null) recyclerView.findViewHolderForAdapterPosition(editView.selectedElement!!.row) else null
                            if (rowHolder != null) {
                                // the element's own slot and the gap slots on both sides
                                val first = (index + 1) * 2 - 1
                                val last = (index + 1) * 2 + 1
                                for (position in first..last) {
                                    val child = (rowHolder as RowHolder).recyclerView.findViewHolderForAdapterPosition(position)
                                    val childType = child?.itemViewType
                                    if (childType == 0) {
                                        child!!.itemView.visibility = View.GONE
                                    } else if (childType == 1) {
                                        val elementHolder = child as ElementViewHolder
                                        elementHolder.deselect()
                                    }
                                }
                            }
                            // The selection is cleared only when the selected element is still
                            // found in its row.
                            editView.selectedElement = null
                        }
                    }
                    val recyclerView = editView.recyclerView
                    if (recyclerView != null) {
                        val holder = recyclerView.findViewHolderForAdapterPosition(rowPosition)
                        if (holder != null) {
                            // Lifts the pressed row's inner list to an elevation of 10.
                            ViewCompat.setElevation((holder as RowHolder).recyclerView, 10.0f)
                        }
                    }
                } else {
                    editView.longPressElement = null
                }
                editView.recyclerView?.invalidateItemDecorations()
            }
        }
        if (!pressed) {
            // On release this runs for every view type, not only type 1.
            editView.postDelayed(PressEndTask(editView, 0), 50L)
        }
    }

    override fun setFlags(flags: Int) {
        (target as ContentInfo.Builder).setFlags(flags)
    }

    fun applySettings(builder: RequestOptionsBuilder) {
        // Only a type-20 adapter writes a request option; other types leave the builder unchanged.
        when (type) {
            // resets the zoom ratio to 1.0
            20 -> builder.setCaptureRequestOption(CaptureRequest.CONTROL_ZOOM_RATIO, 1.0f)
            else -> return
        }
    }

    /**
     * For type 20 the maximum is the upper end of the stored range. For other types target must be
     * camera characteristics, and a missing or below-1 digital zoom gives 1.0: 0.5 becomes 1.0,
     * while 4.0 stays 4.0.
     */
    fun maxZoom(): Float {
        return when (type) {
            20 -> (target as Range<*>).upper as Float
            else -> {
                val maxZoom = (target as CharacteristicsCompat).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
                if (maxZoom != null && !(maxZoom < 1.0f)) maxZoom else 1.0f
            }
        }
    }

    fun minZoom(): Float {
        return when (type) {
            // For type 20 the minimum is the lower end of the stored range; every other type
            // reports 1.0.
            20 -> (target as Range<*>).lower as Float
            else -> 1.0f
        }
    }

    override fun getCues(timeUs: Long): List<Cue> {
        // Returns the whole target list regardless of timeUs.
        return target as List<Cue>
    }

    fun onCaptureCompleted(totalCaptureResult: TotalCaptureResult) {
    }
}
