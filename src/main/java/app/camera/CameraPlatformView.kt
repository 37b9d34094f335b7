/*
 * Shows a CameraX preview inside a Flutter platform view and answers camera commands sent over a
 * method channel that belongs to this view. The constructor sets up the channels, inflates the
 * layout that holds the PreviewView and starts fetching the process camera provider. Each bind
 * command goes through bindCamera, which unbinds everything, builds preview and image-capture use
 * cases sized to the display, binds them to the context's lifecycle and stores the resulting
 * camera. The stored lensFacing lets onResumed rebind the last chosen lens. takePicture, the torch
 * commands and onInActive rely on fields that a bind or the provider listener has already filled
 * in.
 */
package app.camera

import android.content.Context
import android.graphics.ImageFormat
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageInputConfig
import androidx.camera.core.impl.ImageOutputConfig
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.util.Preconditions
import androidx.lifecycle.LifecycleOwner
import app.bridge.MultiHandler
import com.axisera.tiaoyu.R
import com.google.common.util.concurrent.ListenableFuture
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File

class CameraPlatformView(context: Context, id: Int, binding: FlutterPlugin.FlutterPluginBinding, args: Any?) :
    PlatformView, MethodChannel.MethodCallHandler {
    /**
     * Root view handed to Flutter by getView; it is inflated in init with no parent, so Flutter
     * can attach it.
     */
    val container: FrameLayout
    /**
     * Surface target for the preview use case, found in the inflated layout by its id.
     */
    val previewView: PreviewView
    /**
     * Set by the provider future's listener or by bindCamera, whichever runs first; reading it
     * before either has run throws UninitializedPropertyAccessException, as an early onInActive
     * would.
     */
    lateinit var cameraProvider: ProcessCameraProvider
    lateinit var preview: Preview
    // 1 selects the back camera, 0 the front camera
    var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    lateinit var imageCapture: ImageCapture
    // The camera the use cases are bound to; its control turns the torch on and off.
    lateinit var camera: Camera
    // The takePicture call waiting for the capture callback to answer it.
    var pictureResult: MethodChannel.Result? = null
    val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    val context: Context = context
    val args: Any? = args
    // The view's own channels, whose handlers are cleared when the view is disposed.
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel

    override fun getView(): View {
        return container
    }

    override fun onFlutterViewAttached(flutterView: View) {
    }

    /**
     * Clears both channel handlers so that messages sent after disposal no longer reach this view;
     * the bound use cases are not unbound here.
     */
    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    fun bindCamera(lensFacing: Int) {
        val displayMetrics = context.resources.displayMetrics
        // A bind that comes before the provider's listener has run waits for the provider.
        cameraProvider = cameraProviderFuture.get()
        // Removes every use case bound earlier, so switching lenses replaces the old preview and
        // capture instead of adding a second binding.
        cameraProvider.unbindAll()

        // Preview use case at the display's resolution
        val previewBuilder = Preview.Builder()
        // Taken from the current display metrics, so a 1080 by 2340 portrait screen asks for
        // Size(1080, 2340); the camera picks a supported size close to it.
        val previewSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val previewOptions = previewBuilder.mutableConfig as MutableOptionsBundle
        previewOptions.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, previewSize)
        // The resolution was just inserted, so if the builder's config already held an aspect
        // ratio, the inner lookup finds the resolution and the bind throws; with no aspect ratio,
        // retrieveOption throws, the result becomes null and the check is skipped.
        val previewAspectRatio = try {
            previewOptions.retrieveOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO)
        } catch (ignored: IllegalArgumentException) {
            null
        }
        if (previewAspectRatio != null) {
            val previewResolution = try {
                previewOptions.retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION)
            } catch (ignored: IllegalArgumentException) {
                null
            }
            if (previewResolution != null) {
                throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
            }
        }
        val previewUseCase = previewBuilder.build()
        val defaultSurfaceExecutor = CameraXExecutors.mainThreadExecutor()
        preview = previewUseCase
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        val surfaceProvider = previewView.surfaceProvider
        // Surface requests from the PreviewView's provider are served on the main thread executor.
        preview.setSurfaceProvider(defaultSurfaceExecutor, surfaceProvider)

        // Image capture use case at the display's resolution
        val captureBuilder = ImageCapture.Builder()
        // Same display-derived size as the preview, so both use cases target one resolution.
        val captureSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val captureOptions = captureBuilder.mutableConfig as MutableOptionsBundle
        captureOptions.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, captureSize)
        val captureAspectRatio = try {
            captureOptions.retrieveOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO)
        } catch (ignored: IllegalArgumentException) {
            null
        }
        if (captureAspectRatio != null) {
            val captureResolution = try {
                captureOptions.retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION)
            } catch (ignored: IllegalArgumentException) {
                null
            }
            if (captureResolution != null) {
                throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
            }
        }
        // An explicit buffer format wins over the default.
        val bufferFormat = try {
            captureOptions.retrieveOption(ImageCaptureConfig.OPTION_BUFFER_FORMAT)
        } catch (ignored: IllegalArgumentException) {
            null
        }
        // With nothing set on the builder, bufferFormat is null and the input format becomes
        // ImageFormat.JPEG before build.
        if (bufferFormat != null) {
            captureOptions.insertOption(ImageInputConfig.OPTION_INPUT_FORMAT, bufferFormat)
        } else {
            captureOptions.insertOption(ImageInputConfig.OPTION_INPUT_FORMAT, ImageFormat.JPEG)
        }
        val imageCaptureUseCase = captureBuilder.build()
        // An absent max-capture-stages option falls back to 2, which passes the at-least-1 check
        // below; a stored 0 would fail it with IllegalArgumentException.
        val maxImages = try {
            captureOptions.retrieveOption(ImageCaptureConfig.OPTION_MAX_CAPTURE_STAGES)
        } catch (ignored: IllegalArgumentException) {
            2
        }
        Preconditions.checkNotNull(maxImages, "Maximum outstanding image count must be at least 1")
        Preconditions.checkArgument(maxImages!! >= 1, "Maximum outstanding image count must be at least 1")
        // Starts as CameraX's IO executor and is replaced only when the config holds its own
        // executor, which must then be non-null.
        var ioExecutor: Any? = CameraXExecutors.ioExecutor()
        try {
            ioExecutor = captureOptions.retrieveOption(ImageCaptureConfig.OPTION_IO_EXECUTOR)
        } catch (ignored: IllegalArgumentException) {
        }
        Preconditions.checkNotNull(ioExecutor, "The IO executor can't be null")
        // A flash mode, when present, must be auto, on or off; a stored null is rejected too.
        if (captureOptions.containsOption(ImageCaptureConfig.OPTION_FLASH_MODE)) {
            val flashMode = captureOptions.retrieveOption(ImageCaptureConfig.OPTION_FLASH_MODE)
            if (flashMode == null || flashMode != ImageCapture.FLASH_MODE_AUTO && flashMode != ImageCapture.FLASH_MODE_ON && flashMode != ImageCapture.FLASH_MODE_OFF) {
                throw IllegalArgumentException("The flash mode is not allowed to set: $flashMode")
            }
        }
        imageCapture = imageCaptureUseCase
        // The activity's lifecycle opens and closes the camera the use cases are bound to.
        camera = cameraProvider.bindToLifecycle(context as LifecycleOwner, cameraSelector, preview, imageCapture)
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "bindFrontCamera" -> {
                // Stored before binding, so a later onResumed rebinds the same lens.
                lensFacing = CameraSelector.LENS_FACING_FRONT
                bindCamera(lensFacing)
                result.success(true)
            }

            "bindBackCamera" -> {
                lensFacing = CameraSelector.LENS_FACING_BACK
                bindCamera(lensFacing)
                result.success(true)
            }

            "onResumed" -> {
                // Rebinds the last selected lens, which is the back lens unless a front bind came
                // first.
                bindCamera(lensFacing)
                result.success(true)
            }

            "onInActive" -> {
                // Drops all use cases while the host is inactive; the next onResumed or bind
                // command restores them.
                cameraProvider.unbindAll()
                result.success(true)
            }

            "takePicture" -> {
                // A missing path argument throws NullPointerException here, before any capture
                // starts.
                val path = methodCall.argument<String>("path")!!
                val file = File(path)
                val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
                // The capture callback answers once the image is saved or the capture fails.
                pictureResult = result
                // The callback runs on the main executor; imageCapture is lateinit, so a bind must
                // have happened first.
                imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(context), MultiHandler(this, 7))
            }

            "startRecording" -> {
                val path = methodCall.argument<String>("path")!!

                result.success(true)
            }

            "stopRecording" -> {
                result.success(true)
            }

            "turnOnFlashLight" -> {
                // Needs camera from a completed bind; the torch applies to whichever lens is
                // currently bound.
                camera.cameraControl.enableTorch(true)
                result.success(true)
            }

            "turnOffFlashLight" -> {
                camera.cameraControl.enableTorch(false)
                result.success(true)
            }

            else -> result.notImplemented()
        }
    }

    init {
        // Channel names end with the view id, so each view instance gets its own method and event
        // channels.
        val methodChannel = MethodChannel(
            binding.binaryMessenger,
            "axisera.tech/flutter_camera_$id"
        )
        val eventChannel = EventChannel(
            binding.binaryMessenger,
            "axisera.tech/camera_event_$id"
        )
        // Listeners are accepted and cancelled without anything being sent on the event channel.
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
            }

            override fun onCancel(arguments: Any?) {
            }
        })
        methodChannel.setMethodCallHandler(this)
        // Kept in fields so dispose can detach the handlers later.
        this.methodChannel = methodChannel
        this.eventChannel = eventChannel
        // The cast requires the layout's root to be a FrameLayout; attachToRoot is false because
        // no parent is given.
        container = LayoutInflater.from(context).inflate(R.layout.android_view, null, false) as FrameLayout
        previewView = container.findViewById<PreviewView>(R.id.camView)!!
        cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // Caches the provider on the main thread once it is ready; bindCamera may already have set
        // it from the same future.
        cameraProviderFuture.addListener({ cameraProvider = cameraProviderFuture.get() }, ContextCompat.getMainExecutor(context))
    }
}
