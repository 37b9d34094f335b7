/*
 * Serves as one adapter for many unrelated callback interfaces, using an integer kind and an
 * untyped target chosen by the constructor. The callbacks that do work cast target to the type
 * they need: a time-sync task, window delegate, audio plugin, capture session, Flutter result,
 * video exporter, upload callback, text-input plugin or drag helper. A call that reaches an
 * instance whose target has another type throws a cast failure. When the int constructor builds a
 * BackingMap, put fills it and build later freezes it into a FrozenMultimap. The text-input
 * methods share state on the TextInputPlugin, mainly restartInputPending, editable, inputTarget
 * and lastKnownFrameworkTextEditingState.
 */
package com.talralin.flutterlocalnotifications

import appcompat.WindowDelegate
import android.app.Application
import android.graphics.Rect
import android.media.AudioAttributes
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import firebase.AppInstance
import camerax.CaptureSession
import camerax.SessionOpener
import camerax.SessionStates
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodChannel
import channel.SinkListener
import guava.BackingMap
import guava.EmptyFrozenMultimap
import guava.EntryChecks
import guava.EntrySetView
import guava.FrozenList
import guava.FrozenMultimap
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.google.android.gms.common.api.internal.BackgroundDetector
import firebase.BackgroundStateListener
import camerax.LogUtil
import app.task.TaskRunner
import app.audio.UploadCallback
import exoplayer.TimeSyncTask
import unidentified.Defaults
import androidx.camera.core.impl.utils.futures.FutureCallback
import flutter.BoundsAccumulator
import unidentified.SourceHolder
import flutter.ListenableEditingState
import flutter.TextInputPlugin
import exoplayer.LoadCallback
import com.google.android.exoplayer2.upstream.Loader
import com.google.android.exoplayer2.upstream.Loader.Loadable
import guava.MapBuilder
import exoplayer.DisplayListener
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import com.google.android.exoplayer2.audio.AudioAttributes as AudioAttributesSpec
import app.export.VideoExporter
import app.export.AudioCutEncoder
import app.export.notifyProgress
import exoplayer.SntpClient
import com.google.android.exoplayer2.util.Util
import app.audio.AudioPlugin
import app.mediapicker.OnInitDataListener
import app.mediapicker.SelectorPlatformView
import unidentified.DragListener
import unidentified.ReorderList
import unidentified.ReorderViewHolder
import com.google.android.exoplayer2.upstream.Loader.LoadErrorAction
import flutter.EditingState
import flutter.InputConfiguration
import firebase.TokenRefresher
import app.upload.UploadFailedBlock
import app.upload.UploadSucceededBlock
import exoplayer.DisplayMonitor
import unidentified.ViewStateListener
import unidentified.ItemDragHelper
import unidentified.ItemHolder
import flutter.TargetInfo
import java.io.IOException
import java.util.ConcurrentModificationException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class CallbackAdapter : PermissionResultListener, MenuPresenter.Callback, SinkListener, ViewStateListener,
    OSSCompletedCallback<PutObjectRequest, PutObjectResult>, OnInitDataListener, LoadCallback,
    DisplayMonitor, FutureCallback<Void?>, DragListener {
    // Selects which of the shared behaviours this instance serves.
    @JvmField
    val kind: Int

    /**
     * The collaborator that the callbacks cast to. The int constructor leaves it null for kind 11,
     * so any method that casts it to a non-null type fails on such an instance.
     */
    @JvmField
    var target: Any? = null

    /**
     * Kind 4 gets the shared Defaults.INSTANCE, kind 11 gets no target, and every other kind (for
     * example 0) gets a new empty BackingMap for put and build.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                this.target = Defaults.INSTANCE
            }
            11 -> {
            }
            else -> {
                this.target = BackingMap.create<Any?, Any?>()
            }
        }
    }

    /**
     * DONT_RETRY tells the ExoPlayer Loader to drop this loadable instead of scheduling another
     * attempt. A null target makes the call a no-op that still returns DONT_RETRY.
     */
    override fun onLoadError(task: Loadable?, error: IOException?, errorCount: Int): LoadErrorAction? {
        val timeSync = this.target as TimeSyncTask?
        if (timeSync != null) {
            val source = timeSync.source
            com.google.android.exoplayer2.util.Log.e("DashMediaSource", "Failed to resolve time offset.", error)
            source.processManifest(true)
        }
        return Loader.DONT_RETRY
    }

    /**
     * A load that completes is still treated as a failure when SntpClient is not initialized. That
     * path wraps a ConcurrentModificationException in an IOException and repeats onLoadError's log
     * and processManifest(true) call. Otherwise the task's onResolved runs.
     */
    override fun onLoadCompleted(task: Loadable?, elapsedMs: Long, durationMs: Long) {
        val timeSync = this.target as TimeSyncTask?
        if (timeSync != null) {
            // The flag is read under SntpClient.LOCK, so the value seen is the one last written
            // under that lock.
            val initialized = synchronized(SntpClient.LOCK) {
                SntpClient.initialized
            }
            if (!initialized) {
                val error = IOException(ConcurrentModificationException())
                val source = timeSync.source
                com.google.android.exoplayer2.util.Log.e("DashMediaSource", "Failed to resolve time offset.", error)
                source.processManifest(true)
            } else {
                timeSync.onResolved()
            }
        }
    }

    override fun onCloseMenu(menu: MenuBuilder?, allMenusAreClosing: Boolean) {
        (this.target as WindowDelegate).closeMenu(menu)
    }

    /**
     * The current default display is delivered once, at registration. No reference to the listener
     * is kept, and unregister is empty.
     */
    override fun register(listener: DisplayListener) {
        listener.onDisplayChanged((this.target as WindowManager).defaultDisplay)
    }

    override fun onStateChanged(state: Int) {
    }

    override fun onDetach() {
    }

    /**
     * onDetach is empty, so a detach does not clear the sink stored here.
     */
    override fun onAttach(sink: EventSink?) {
        (this.target as AudioPlugin).eventSink = sink
    }

    /**
     * Flutter accepts only one reply per Result, so an instance should receive either this call or
     * onRequestInProgress, not both.
     */
    override fun onResult(granted: Boolean) {
        (this.target as MethodChannel.Result).success(granted)
    }

    override fun onValueChanged(value: Int) {
    }

    /**
     * The opener is stopped under the session lock in every case. The session is released only
     * when the state ordinal is 3, 5 or 6 and the failure is not a CancellationException, so a
     * cancelled open with ordinal 3 stops the opener but leaves the session alive.
     */
    override fun onFailure(t: Throwable) {
        synchronized((this.target as CaptureSession).lock) {
            ((this.target as CaptureSession).openerHolder.opener as SessionOpener).stop()
            val stateOrdinal = SessionStates.ordinalOf((this.target as CaptureSession).state)
            if ((stateOrdinal == 3 || stateOrdinal == 5 || stateOrdinal == 6) && t !is CancellationException) {
                val message = "Opening session with fail " + SessionStates.nameOf((this.target as CaptureSession).state)
                val tag = LogUtil.truncateTag("CaptureSession")
                if (LogUtil.isLoggable(Log.WARN, tag)) {
                    Log.w(tag, message, t)
                }
                (this.target as CaptureSession).release()
            }
        }
    }

    /**
     * The error code is null, and the message string is the part the Dart side can match on.
     */
    override fun onRequestInProgress() {
        (this.target as MethodChannel.Result).error(null, "permissionRequestInProgress", "Another permission request is already in progress")
    }

    /**
     * Kind 17 and every other kind send the same event. With count 5 the sink receives
     * {dataInitialized="", count=5}, and nothing is sent while no sink is attached.
     */
    override fun onDataInitialized(count: Int) {
        when (this.kind) {
            17 -> {
                val sink = (this.target as SelectorPlatformView).eventSink
                if (sink != null) {
                    val entries = arrayOf(Pair("dataInitialized", ""), Pair("count", count))
                    sink.success(mapOf(*entries))
                }
            }
            else -> {
                val sink = (this.target as SelectorPlatformView).eventSink
                if (sink != null) {
                    val entries = arrayOf(Pair("dataInitialized", ""), Pair("count", count))
                    sink.success(mapOf(*entries))
                }
            }
        }
    }

    /**
     * Returns true whether or not the window has a callback to notify.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val callback = (this.target as WindowDelegate).window.callback
        if (callback != null) {
            callback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
        }
        return true
    }

    /**
     * Freezes the BackingMap that put filled. An empty map yields the shared EmptyFrozenMultimap.
     * Otherwise each value collection is copied into a FrozenList and keys with empty lists are
     * skipped. For example, {a=[x, y], b=[]} gives {a=[x, y]} with total 2. The builder is sized
     * by the number of keys before any are skipped.
     */
    fun build(): FrozenMultimap {
        val entrySet = (this.target as BackingMap<Any?, Collection<Any?>>).entries
        val result: FrozenMultimap
        if (entrySet.isEmpty()) {
            result = EmptyFrozenMultimap.INSTANCE
        } else {
            val entryView = entrySet as EntrySetView
            val builder = MapBuilder(entryView.map.size)
            // Counts values across all keys, not keys, and becomes the multimap's size.
            var total = 0
            for (entry in entrySet) {
                val key = entry.key
                val values = FrozenList.copyOf(entry.value)
                if (!values.isEmpty()) {
                    builder.put(key, values)
                    total = values.size + total
                }
            }
            result = FrozenMultimap(builder.build(), total)
        }
        return result
    }

    // Event 0 starts the mixer, 1 stores the audio format and starts the current segment,
    // 2 and 3 finish the tracks (3 moves on to the next segment first), 4 hands the muxer to the mixer.
    fun handleMergeEvent(event: Int, args: Map<*, *>?) {
        val merger = this.target as VideoExporter
        if (event != 0) {
            val thread: Thread
            if (event != 1) {
                if (event == 2) {
                    // Audio and video each set their own flag. Whichever of events 2 and 3
                    // finishes second stops and releases the muxer and reports 100, so the muxer
                    // is closed by that later event only.
                    merger.audioFinished = true
                    if (!merger.videoFinished) {
                        return
                    }
                    merger.muxer?.stop()
                    merger.muxer?.release()
                    notifyProgress(100, "")
                    return
                }
                if (event != 3) {
                    if (event != 4) {
                        // Event numbers other than 0 to 4 are ignored.
                        return
                    }
                    val mixer = merger.audioMixer
                    val trackIndex = merger.audioTrackIndex
                    // Fails if the muxer has not been created yet. The ready flag is set only
                    // after the track index and muxer have been assigned to the mixer.
                    val muxer = merger.muxer!!
                    mixer.trackIndex = trackIndex
                    mixer.muxer = muxer
                    mixer.ready = true
                    return
                }
                val segments = merger.segments
                // Video ends once the last segment (index size - 1) is done. With 3 segments,
                // finishing index 1 starts index 2, and finishing index 2 marks video finished.
                if (merger.segmentIndex >= segments.size - 1) {
                    merger.videoFinished = true
                    if (!merger.audioFinished) {
                        return
                    }
                    merger.muxer?.stop()
                    merger.muxer?.release()
                    notifyProgress(100, "")
                    return
                }
                // The pre-increment advances segmentIndex before the segment is read. Each segment
                // runs on a new thread, and that thread's completion is what produces the next
                // event 3.
                val segment = segments[++merger.segmentIndex]
                thread = Thread(TaskRunner(20, segment, merger))
            } else {
                // Requires args carrying an "audioFormat" MediaFormat, and null args fail here.
                // The index is not advanced, so at the start (index 0) this runs segment 0.
                merger.audioFormat = args!!["audioFormat"] as MediaFormat
                val segment = merger.segments[merger.segmentIndex]
                thread = Thread(TaskRunner(20, segment, merger))
            }
            thread.start()
        } else {
            val mixer = merger.audioMixer
            // Event 0 only starts the audio encoder thread. The mixer gets its muxer later,
            // through event 4.
            Thread(AudioCutEncoder(mixer, 1)).start()
        }
    }

    override fun onLoadCanceled(task: Loadable?, elapsedMs: Long, durationMs: Long, released: Boolean) {
    }

    override fun unregister() {
    }

    /**
     * Both exception messages are logged when both are present. The failure block is then launched
     * on the main dispatcher, so UploadCallback runs on the main thread whatever thread OSS calls
     * back on.
     */
    override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
        if (clientException != null) {
            val localizedMessage = clientException.localizedMessage
            if (localizedMessage != null) {
                Log.e("OSS clientExcepion", localizedMessage)
            }
        }
        if (serviceException != null) {
            val localizedMessage = serviceException.localizedMessage
            if (localizedMessage != null) {
                Log.e("OSS serviceException", localizedMessage)
            }
        }
        GlobalScope.launch(Dispatchers.Main, block = UploadFailedBlock(this.target as UploadCallback))
    }

    /**
     * Like onFailure, this hands the success block to the main dispatcher instead of calling
     * UploadCallback directly.
     */
    override fun onSuccess(request: PutObjectRequest, putResult: PutObjectResult) {
        GlobalScope.launch(Dispatchers.Main, block = UploadSucceededBlock(this.target as UploadCallback))
    }

    /**
     * The entry check runs before anything is stored. A key's list is created on its first put,
     * and duplicates are kept. Calling put("a", "x") twice stores a=[x, x], which build counts as
     * 2.
     */
    fun put(key: String?, value: String?) {
        EntryChecks.checkEntryNotNull(key, value)
        val map = this.target as BackingMap<String?, MutableCollection<String?>>
        var values = map[key]
        if (values == null) {
            values = ArrayList()
            map[key] = values
        }
        values.add(value)
    }

    /**
     * The old view is exited and the listener is detached from the old editable before the
     * editable is replaced, so the discarded editable no longer notifies the plugin. The new
     * editable is seeded from the autofill edit state, or null without autofill.
     * restartInputPending makes the next setEditingState restart the input method. lastClientRect
     * stays null until setEditableSizeAndTransform sets it.
     */
    fun setClient(clientId: Int, configuration: InputConfiguration) {
        val plugin = this.target as TextInputPlugin
        plugin.notifyViewExited()
        plugin.configuration = configuration
        plugin.inputTarget = TargetInfo(2, clientId, 7)
        plugin.editable.removeEditingStateListener(plugin)
        val autofill = configuration.autofill
        plugin.editable = ListenableEditingState(if (autofill != null) autofill.editState as EditingState? else null, plugin.view)
        plugin.updateAutofillConfigurationIfNeeded(configuration)
        plugin.restartInputPending = true
        if (plugin.inputTarget.type == 3) {
            plugin.isInputConnectionLocked = false
        }
        plugin.lastClientRect = null
        plugin.editable.addEditingStateListener(plugin)
    }

    /**
     * Only holders in mode 0 start a drag, and such holders must be ReorderViewHolder instances.
     */
    override fun onDragRequested(holder: ItemHolder) {
        if (holder.mode == 0) {
            val location = IntArray(2)
            (holder as ReorderViewHolder).handleView.getLocationOnScreen(location)
            (this.target as ItemDragHelper).startDrag(holder)
        }
    }

    override fun onItemStateChanged(viewHolder: ItemHolder, active: Boolean, from: Int, to: Int) {
    }

    /**
     * Indices 12 and 13 divided by 15 give the transformed origin, which seeds both ends of each
     * range. Slots 0 and 1 hold x and slots 2 and 3 hold y, matching the Rect below. isAffine is
     * true when entries 3 and 7 are zero and 15 is one. The accumulator then takes the three
     * remaining corners.
     */
    fun setEditableSizeAndTransform(width: Double, height: Double, transform: DoubleArray) {
        val plugin = this.target as TextInputPlugin
        val bounds = DoubleArray(4)
        val isAffine = transform[3] == 0.0 && transform[7] == 0.0 && transform[15] == 1.0
        val translateX = transform[12]
        val w = transform[15]
        bounds[1] = translateX / w
        bounds[0] = bounds[1]
        bounds[3] = transform[13] / w
        bounds[2] = bounds[3]
        val accumulator = BoundsAccumulator(5, transform, bounds, isAffine)
        accumulator.include(width, 0.0)
        accumulator.include(width, height)
        accumulator.include(0.0, height)
        // Converts logical bounds to physical pixels. Left and top truncate while right and bottom
        // round up, so the Rect covers the field. For example, x from 0 to 100.2 and y from 0 to
        // 20 at density 2.0 give Rect(0, 0, 201, 40).
        val density = plugin.view.context.resources.displayMetrics.density
        val scale = density.toDouble()
        plugin.lastClientRect = Rect((bounds[0] * scale).toInt(), (bounds[2] * scale).toInt(), Math.ceil(bounds[1] * scale).toInt(),
            Math.ceil(bounds[3] * scale).toInt())
    }

    fun setEditingState(state: EditingState) {
        val plugin = this.target as TextInputPlugin
        val view = plugin.view
        // The old composing region is compared only when no restart is already pending and the
        // last state had a non-empty composing range. Example: old text "abc" composing 0..2
        // ("ab") and new composing 1..3 ("bc") have equal length but 'a' differs from 'b', so a
        // restart is requested.
        if (!plugin.restartInputPending) {
            val last = plugin.lastKnownFrameworkTextEditingState
            if (last != null) {
                val start = last.composingStart
                if (start >= 0) {
                    val end = last.composingEnd
                    if (end > start) {
                        val length = end - start
                        val newEnd = state.composingEnd
                        val newStart = state.composingStart
                        // A restart is needed unless the composing text is unchanged.
                        var changed = true
                        if (length == newEnd - newStart) {
                            var i = 0
                            while (true) {
                                if (i >= length) {
                                    changed = false
                                    break
                                }
                                if (last.text[i + start] != state.text[i + newStart]) {
                                    break
                                }
                                i++
                            }
                        }
                        plugin.restartInputPending = changed
                    }
                }
            }
        }
        // The state is recorded and applied before any restart, so the restarted input connection
        // sees the new text. The pending flag is then cleared so the next call compares again.
        plugin.lastKnownFrameworkTextEditingState = state
        plugin.editable.setEditingState(state)
        if (plugin.restartInputPending) {
            plugin.imm.restartInput(view)
            plugin.restartInputPending = false
        }
    }

    fun setPlatformViewClient(platformViewId: Int, usesVirtualDisplay: Boolean) {
        val plugin = this.target as TextInputPlugin
        // With a virtual display the view takes focus before input restarts. Otherwise
        // lastInputConnection is cleared and input is not restarted.
        if (usesVirtualDisplay) {
            val view = plugin.view
            view.requestFocus()
            plugin.inputTarget = TargetInfo(3, platformViewId, 7)
            plugin.imm.restartInput(view)
            plugin.restartInputPending = false
        } else {
            // No restart happens on this path, and restartInputPending keeps its previous value.
            plugin.inputTarget = TargetInfo(4, platformViewId, 7)
            plugin.lastInputConnection = null
        }
    }

    /**
     * Only failures of this future are acted on, and success is ignored.
     */
    override fun onSuccess(result: Void?) {
    }

    constructor(source: SourceHolder) {
        this.kind = 3
        this.target = source.value
    }

    /**
     * checkNotDeleted runs first, so a deleted app fails before any listener is registered. The
     * BackgroundDetector is initialized with the application context, and this adapter is passed
     * to the BackgroundStateListener it registers.
     */
    constructor(app: AppInstance) {
        this.kind = 12
        app.checkNotDeleted()
        val tracker = TokenRefresher(app)
        this.target = tracker
        BackgroundDetector.initialize(app.context.applicationContext as Application)
        BackgroundDetector.getInstance().addListener(BackgroundStateListener(this, 1))
    }

    /**
     * The caller must pair kind with a target of the type that the callbacks later invoked on the
     * instance will cast to.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * The ExoPlayer attributes are copied into platform AudioAttributes. Capture policy is set
     * only on API 29 (Q) and above, and spatialization behavior only on S_V2 and above, because
     * those builder methods do not exist on older releases.
     */
    constructor(spec: AudioAttributesSpec) {
        this.kind = 21
        val builder = AudioAttributes.Builder().setContentType(spec.contentType).setFlags(spec.flags)
            .setUsage(spec.usage)
        val sdkInt = Util.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.Q) {
            builder.setAllowedCapturePolicy(spec.allowedCapturePolicy)
        }
        if (sdkInt >= Build.VERSION_CODES.S_V2) {
            builder.setSpatializationBehavior(spec.spatializationBehavior)
        }
        this.target = builder.build()
    }

    /**
     * Only dragHelper is kept, as the target that onDragRequested casts to.
     */
    constructor(list: ReorderList, dragHelper: ItemDragHelper) {
        this.kind = 25
        this.target = dragHelper
    }

    /**
     * The AtomicBoolean starts with the given value.
     */
    constructor(initial: Boolean) {
        this.kind = 28
        this.target = AtomicBoolean(initial)
    }
}
