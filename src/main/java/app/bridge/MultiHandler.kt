/*
 * Adapts one target object to many Android, CameraX, Flutter and Play services callback
 * interfaces. Where an interface serves more than one role, kind picks the role. Each callback
 * casts target to the type its role expects, so a handler built for one role may only be handed to
 * the matching callback, and any other call fails with a ClassCastException. The kind 6
 * constructor stores the load state in an atomic flow; updateState changes it by compare-and-set
 * and currentState reads it. The camera roles report surface, configuration and close failures,
 * photo results and picker selections back to the views or controllers they wrap.
 */
package app.bridge

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import app.camera.CameraPlatformView
import camerax.BaseCaptureSession
import camerax.Camera2CameraImpl
import camerax.CaptureSessionHandle
import androidx.camera.core.impl.DeferrableSurface.SurfaceClosedException
import androidx.camera.core.impl.Quirks
import camerax.SessionSettings
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import androidxcore.HandlerExecutor
import camerax.ModernCaptureSession
import app.dispatch.DelegateDispatcher
import appcompat.WindowCallbackHolder
import appcompat.menuBuilderCallback
import appcompat.menuHostHelper
import appcompat.onMenuItemClickListener
import appcompat.toolbar
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import coroutines.AtomicStateFlow
import coroutines.FlowSymbols
import app.editortimeline.TimelineFramesPlatformView
import androidx.camera.core.impl.utils.futures.FutureCallback
import unidentified.PluginHook
import app.mediapicker.OnSelectedCameraListener
import app.video.plugin.VideoDecoder
import app.work.TaskRunnable
import app.mediapicker.OnSelectedListener
import app.mediapicker.SelectorPlatformView
import androidx.appcompat.view.menu.MenuBuilder
import androidxcore.ProviderEntry
import camerax.SurfaceErrorNotifier
import app.player.PlayerPlatformView
import camerax.CaptureQuirk
import unidentified.FinalState
import unidentified.IdleState
import unidentified.LoadState
import unidentified.PendingState
import unidentified.RankedState
import androidx.camera.core.Logger
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.impl.SessionConfig.ErrorListener
import androidx.camera.core.CameraState
import app.adapter.CallbackAdapter
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaTasksClient
import firebase.RecaptchaConfigException
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException

/**
 * target is the wrapped object every callback casts and acts on. kind chooses the branch in
 * onListen and onFailure; the secondary constructors set it to the given value, to 16 or to 11.
 */
class MultiHandler(@JvmField val target: Any?, val kind: Int) : Continuation<Any, Any>, MenuBuilder.Callback,
    OnSelectedCameraListener, ImageCapture.OnImageSavedCallback,
    EventChannel.StreamHandler, OnSelectedListener, FutureCallback<Any?>, PluginHook,
    MethodCallHandler {
    /**
     * Kind 6 starts with an atomic state flow holding IdleState, so the first updateState always
     * replaces it. Every other kind gets an empty CopyOnWriteArrayList as target.
     */
    constructor(kind: Int) : this(
        if (kind == 6) AtomicStateFlow(IdleState.INSTANCE) else CopyOnWriteArrayList<Any?>(),
        kind,
    )

    /**
     * The target is the value of the CaptureQuirk found in the quirks, or null when no such quirk
     * is present, under kind 16.
     */
    constructor(quirks: Quirks) : this(
        (quirks.get(CaptureQuirk::class.java) as CaptureQuirk?)?.value,
        16,
    )

    /**
     * Wraps the session for kind 11. From API 28 (P) on, a ModernCaptureSession is built with no
     * executor. Below that, a BaseCaptureSession is built with the handler wrapped as a
     * HandlerExecutor.
     */
    constructor(session: CameraCaptureSession, handler: Handler) : this(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ModernCaptureSession(session, null)
        } else {
            BaseCaptureSession(
                session,
                HandlerExecutor(handler),
            )
        },
        11,
    )

    /**
     * Reads the flow's raw field through its updater rather than a getter, so the FlowSymbols.NULL
     * marker stored for a null state has to be turned back into null here.
     */
    fun currentState(): LoadState? {
        val flow = this.target as AtomicStateFlow
        val marker = FlowSymbols.NULL
        val value = AtomicStateFlow.stateUpdater.get(flow)
        if (value === marker) {
            return null
        }
        return value as LoadState?
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val owner = this.target as ActionMenuView
        // Without a value from owner.onMenuItemClickListener the selection is reported as not handled.
        val activity = owner.onMenuItemClickListener ?: return false
        val toolbar = (activity as CallbackAdapter).toolbar as Toolbar
        val menuHost = toolbar.menuHostHelper
        var hasListener = false
        // The menu host's providers are checked in order, and the scan stops at the first one that
        // handles selection. An empty list leaves hasListener false.
        for (entry in menuHost.providers as CopyOnWriteArrayList<*>) {
            if ((entry as ProviderEntry).provider.handlesSelection()) {
                hasListener = true
                break
            }
        }

        // Any provider that handles selection claims the item. Only otherwise is the window
        // callback asked, for the options panel.
        return hasListener || ((toolbar.onMenuItemClickListener?.let { listener ->
            ((listener as DelegateDispatcher).delegate as WindowCallbackHolder).windowCallback.onMenuItemSelected(
                Window.FEATURE_OPTIONS_PANEL,
                item
            )
        }) ?: false)
    }

    /**
     * Stores the Flutter event sink on the view this handler wraps: a picker view for kind 3, a
     * timeline frames view for kind 10 and a player view for every other kind. onCancel does
     * nothing, so the sink stays in place after a cancel.
     */
    override fun onListen(arguments: Any?, events: EventSink?) {
        when (kind) {
            3 -> (target as SelectorPlatformView).eventSink = events
            10 -> (target as TimelineFramesPlatformView).eventSink = events
            else -> (target as PlayerPlatformView).eventSink = events
        }
    }

    /**
     * Logs the error's message, localized message, stack trace array as text and capture error
     * code. Then it shows a short toast on the camera view's context and answers the pending
     * picture call with false. With no pending call, only the logs and the toast happen.
     */
    fun onCaptureError(exception: ImageCaptureException) {
        Log.e("onError", exception.message.toString())
        Log.e("onError", exception.localizedMessage.toString())
        Log.e("onError", exception.stackTrace.toString())
        Log.e("onError", exception.imageCaptureError.toString())
        Toast.makeText(
            (target as CameraPlatformView).context,
            "拍照出现异常",
            Toast.LENGTH_SHORT,
        ).show()
        (target as CameraPlatformView).pictureResult?.success(false)
    }

    // Kind 7: the camera view's photo capture; the view's pending takePicture call gets the outcome.
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        (target as CameraPlatformView).pictureResult?.success(true)
    }

    /**
     * ImageCapture's error callback goes through onCaptureError, so every capture failure ends the
     * picture call the same way.
     */
    override fun onError(exception: ImageCaptureException) = onCaptureError(exception)

    /**
     * Kind 8 handles a camera controller's failed session configuration. Any other kind treats
     * target as a capture session handle whose close is being finished.
     */
    override fun onFailure(throwable: Throwable) {
        when (kind) {
            8 -> if (throwable is SurfaceClosedException) {
                val controller = target as Camera2CameraImpl
                // For a closed surface, the first active session config that lists that surface is
                // looked up. If none lists it, the failure is dropped.
                val closedSurface = throwable.deferrableSurface

                val activeConfigs =
                    controller.useCaseTracker.activeSessionConfigs() as Collection<SessionSettings>
                val sessionConfig = activeConfigs.firstOrNull { config ->
                    config.surfaces().contains(closedSurface)
                }

                if (sessionConfig != null) {
                    val mainExecutor = CameraXExecutors.mainThreadExecutor()
                    val listeners = sessionConfig.errorListeners
                    // Only the first error listener is told, and only through a
                    // SurfaceErrorNotifier posted to the main thread. A config with no listeners
                    // gets nothing posted.
                    if (listeners.isNotEmpty()) {
                        val listener = listeners[0] as ErrorListener
                        controller.debugLog(
                            "Posting surface closed",
                            Throwable(),
                        )
                        mainExecutor.execute(SurfaceErrorNotifier(listener, sessionConfig))
                    }
                }
            } else
                if (throwable is CancellationException) (target as Camera2CameraImpl).debugLog(
                    "Unable to configure camera cancelled",
                    null
                )
                else {
                    // Only a controller in state 4 is moved to an error state; it stays at 4 but
                    // now carries ERROR_STREAM_CONFIG and the cause. In other states nothing
                    // changes, and only access and timeout failures are logged below.
                    if ((target as Camera2CameraImpl).state == 4) (target as Camera2CameraImpl).setState(
                        4,
                        CameraState.StateError.create(CameraState.ERROR_STREAM_CONFIG, throwable),
                        true
                    )
                    if (throwable is CameraAccessException) (target as Camera2CameraImpl).debugLog(
                        "Unable to configure camera due to " + throwable.message,
                        null
                    )
                    else if (throwable is TimeoutException) Logger.e(
                        "Camera2CameraImpl",
                        "Unable to configure camera " + (target as Camera2CameraImpl).cameraInfo.cameraId + ", timeout!"
                    )
                }
            else -> {
                // Finishing this handle's close also finishes every handle registered before it in
                // the registry snapshot, in snapshot order, stopping at this handle. Handles after
                // it are left alone. If this handle is not in the snapshot, every handle in it is
                // finished.
                val handle = this.target as CaptureSessionHandle
                handle.finishClose()
                val registry = handle.registry
                for (element in registry.snapshot() as ArrayList<CaptureSessionHandle>) {
                    if (element === handle) {
                        break
                    }
                    element.finishClose()
                }
                // The closing set is changed only while holding registry.lock.
                synchronized(registry.lock) {
                    (registry.closingSessions as LinkedHashSet<CaptureSessionHandle>).remove(handle)
                }
                return
            }
        }
    }

    /**
     * Merges a new state into the flow with a compare-and-set loop. It reads the current value,
     * picks the winner and retries from a fresh read if another thread changed the value in
     * between. A FinalState current value is kept. For example, a ranked current state of priority
     * 2 gives way to a new state of priority 3 but not to one of priority 2. Any other current
     * value, null included, throws NoWhenBranchMatchedException.
     */
    fun updateState(state: LoadState) {
        while (true) {
            val flow = this.target as AtomicStateFlow
            val marker = FlowSymbols.NULL
            var current: Any? = AtomicStateFlow.stateUpdater.get(flow)
            if (current === marker) current = null
            var next = current as LoadState?
            // Pending and idle states are always replaced; ranked states only by a higher priority.
            if (if (next is PendingState) false else next != IdleState.INSTANCE) {
                if (next !is RankedState) {
                    if (next !is FinalState) throw NoWhenBranchMatchedException()
                } else if (state.priority > next.priority) {
                    next = state
                }
            } else {
                next = state
            }
            // Null is written back as the marker, the same form the read above decodes. When the
            // winner is the current value, the compare-and-set still succeeds if nothing changed,
            // and the loop ends.
            if (flow.compareAndSet(current ?: marker, next ?: marker)) break
        }
    }

    /**
     * Forwards the mode change to the view's menu builder callback. With none set, the call does
     * nothing.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
        val actionMenuPresenter = (target as ActionMenuView).menuBuilderCallback
        actionMenuPresenter?.onMenuModeChange(menu)
    }

    override fun onCancel(arguments: Any?) {
    }

    /**
     * Only the method name "check" is served. It answers with DelegateDispatcher.getNetworkTypes
     * applied to the active network's capabilities. Any other method gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if ("check" == call.method) {
            val cm =
                (target as DelegateDispatcher).delegate as ConnectivityManager
            val networkTypes = DelegateDispatcher.getNetworkTypes(
                cm.getNetworkCapabilities(cm.activeNetwork)
            )
            result.success(networkTypes)
        } else {
            result.notImplemented()
        }
    }

    /**
     * No success value is used. The cast only checks that the result is a Void or null; a value of
     * another type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        when (kind) {
            8 -> result as Void?
            else -> result as Void?
        }
    }

    // A decoder of the session that is this handler's target has played its clip to the end.
    fun onDecoderFinished(decoder: VideoDecoder) {
        // Runs the kind 7 task for this decoder at once on the calling thread.
        TaskRunnable(decoder, 7).run()
    }

    // A tap on a picker grid's camera cell.
    override fun onCameraSelected() {
        (target as SelectorPlatformView).eventSink?.success(mapOf("selectCamera" to ""))
    }

    override fun onPathSelected(filePath: String) {
        val sink = (target as SelectorPlatformView).eventSink
        // Nothing is sent while no sink is attached.
        sink?.success(mapOf(Pair("selectPath", filePath)))
    }

    /**
     * Chains a reCAPTCHA step onto the task that yields the client. On success, the action in
     * target is executed and its task is returned, so the chain continues with that task.
     */
    override fun then(task: Task<Any>): Any {
        if (task.isSuccessful) {
            return (task.result as RecaptchaTasksClient).executeTask(this.target as RecaptchaAction)
        }
        // On failure the cause must be present; checkNotNull throws if the failed task carries no
        // exception.
        val rootCause = task.exception
        Preconditions.checkNotNull(rootCause)
        if (rootCause is RecaptchaConfigException) {
            if (Log.isLoggable("RecaptchaHandler", Log.INFO)) {
                Log.i(
                    "RecaptchaHandler",
                    "Ignoring error related to fetching recaptcha config - " + rootCause.message,
                )
            }
            // A config fetch error is swallowed. A task already completed with an empty string
            // takes the place of the failure, and the error is logged only when INFO logging is
            // enabled for the tag.
            return Tasks.forResult("")
        }
        // Every other cause is passed on as a failed task.
        return Tasks.forException<Any>(rootCause!!)
    }
}
