package app.camera

import A.D_2
import A.s_2
import A.u_2
import B.B_2
import B.G_2
import B.J_2
import B.K_2
import B.z
import C.c_2
import D.g_2
import D3.k_2
import J5.a_2
import M5.m_2
import M5.n_2
import M5.o_2
import M5.p_2
import Y.h_2
import android.content.Context
import android.util.Rational
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.util.LinkedHashSet
import java.util.concurrent.Executor
import app.bridge.q_2
import u4.d_2

/**
 * Platform view hosting a CameraX PreviewView; each instance talks to Dart over method and event
 * channels whose names end in its view id.
 */
class CameraPlatformView(context: Context, id: Int, binding: a_2, args: Any?) :
    PlatformView, n_2 {
    val container: FrameLayout
    val previewView: PreviewView
    lateinit var cameraProvider: J.b_2
    lateinit var preview: D_2
    // 1 selects the back camera, 0 the front camera
    var lensFacing: Int = 1
    lateinit var imageCapture: u_2
    val cameraProviderFuture: E.b_2
    val context: Context = context
    val args: Any? = args

    override fun getView(): View {
        return container
    }

    override fun onFlutterViewAttached(flutterView: View) {
    }

    override fun c() {
    }

    fun bindCamera(lensFacing: Int) {
        // Display pixels set both target sizes, e.g. a 1080x2400 screen gives a 1080x2400 target
        // for preview and capture alike.
        val displayMetrics = context.resources.displayMetrics
        cameraProvider.a()

        // Preview use case at the display's resolution
        val previewBuilder = A.A_2(0)
        val previewSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val previewOptions = previewBuilder.b as G_2
        previewOptions.l(B_2.i, previewSize)
        // A missing option key throws IllegalArgumentException, which is read here as "not set".
        val previewAspectRatio = try {
            previewOptions.g(B_2.h)
        } catch (ignored: IllegalArgumentException) {
            null
        }
        // The target resolution was just set, so any aspect ratio also present makes this throw;
        // the two options are mutually exclusive.
        if (previewAspectRatio != null) {
            val previewResolution = try {
                previewOptions.g(B_2.i)
            } catch (ignored: IllegalArgumentException) {
                null
            }
            if (previewResolution != null) {
                throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
            }
        }
        val previewUseCase = D_2(K_2(J_2.a(previewOptions)))
        val defaultSurfaceExecutor = D_2.g
        // Preview is stored before the capture checks run, so a later throw leaves the new preview
        // paired with the previous capture use case.
        preview = previewUseCase
        val filters = LinkedHashSet<Any>()
        val lensFilter = B.D_2()
        lensFilter.a = lensFacing
        filters.add(lensFilter)
        A.h_2().a = filters
        val surfaceProvider = previewView.surfaceProvider
        a.a_2.c()
        if (surfaceProvider == null) {
            preview.c = 2
            preview.c()
        } else {
            preview.f = defaultSurfaceExecutor
            preview.c = 1
            preview.c()
        }

        // Image capture use case at the display's resolution
        val captureBuilder = s_2(0)
        val captureSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val captureOptions = captureBuilder.b as G_2
        captureOptions.l(B_2.i, captureSize)
        val captureAspectRatio = try {
            captureOptions.g(B_2.h)
        } catch (ignored: IllegalArgumentException) {
            null
        }
        if (captureAspectRatio != null) {
            val captureResolution = try {
                captureOptions.g(B_2.i)
            } catch (ignored: IllegalArgumentException) {
                null
            }
            if (captureResolution != null) {
                throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
            }
        }
        // An explicit buffer format wins over the default, but it may not be combined with a
        // capture processor.
        val bufferFormat = (try {
            captureOptions.g(z.f)
        } catch (ignored: IllegalArgumentException) {
            null
        }) as Int?
        if (bufferFormat != null) {
            val captureProcessor = try {
                captureOptions.g(z.e)
            } catch (ignored: IllegalArgumentException) {
                null
            }
            com.bumptech.glide.e_2.e("Cannot set buffer format with CaptureProcessor defined.", captureProcessor == null)
            captureOptions.l(B.A_2.g, bufferFormat)
        } else {
            val captureProcessor = try {
                captureOptions.g(z.e)
            } catch (ignored: IllegalArgumentException) {
                null
            }
            // YUV_420_888 (35) with a capture processor, JPEG (256) otherwise
            if (captureProcessor != null) {
                captureOptions.l(B.A_2.g, 35)
            } else {
                captureOptions.l(B.A_2.g, 256)
            }
        }
        val imageCaptureUseCase = u_2(z(J_2.a(captureOptions)))
        val targetSize = (try {
            captureOptions.g(B_2.i)
        } catch (ignored: IllegalArgumentException) {
            null
        }) as Size?
        if (targetSize != null) {
            Rational(targetSize.width, targetSize.height)
        }
        // An absent max-images option counts as 2; any value below 1 fails the check.
        val maxImages = (try {
            captureOptions.g(z.x)
        } catch (ignored: IllegalArgumentException) {
            2
        }) as Int?
        com.bumptech.glide.e_2.j(maxImages, "Maximum outstanding image count must be at least 1")
        com.bumptech.glide.e_2.e("Maximum outstanding image count must be at least 1", maxImages!! >= 1)
        // Starts from the default executor and is replaced only when the options supply one; a
        // null result is rejected.
        var ioExecutor: Any? = g_2.u()
        try {
            ioExecutor = captureOptions.g(F.b_2.k)
        } catch (ignored: IllegalArgumentException) {
        }
        com.bumptech.glide.e_2.j(ioExecutor as Executor?, "The IO executor can't be null")
        // A flash mode, when present, must be 0, 1 or 2; a stored null is rejected too.
        if (captureOptions.a.containsKey(z.c)) {
            val flashMode = captureOptions.g(z.c) as Int?
            if (flashMode == null || flashMode != 0 && flashMode != 1 && flashMode != 2) {
                throw IllegalArgumentException("The flash mode is not allowed to set: $flashMode")
            }
        }
        // Assigned only after every check passes, so a throw keeps the previous use case.
        imageCapture = imageCaptureUseCase
    }

    override fun onMethodCall(methodCall: m_2, result: o_2) {
        when (methodCall.a) {
            "bindFrontCamera" -> {
                // The lens is stored before binding so "onResumed" rebinds the same side.
                lensFacing = 0
                bindCamera(lensFacing)
                (result as L5.j).c(true)
            }

            "bindBackCamera" -> {
                lensFacing = 1
                bindCamera(lensFacing)
                (result as L5.j).c(true)
            }

            "onResumed" -> {
                // Reuses the last chosen lens, which is the back camera (1) until a switch is
                // made.
                bindCamera(lensFacing)
                (result as L5.j).c(true)
            }

            "onInActive" -> {
                cameraProvider.a()
                (result as L5.j).c(true)
            }

            "takePicture" -> {
                // A call without a "path" argument throws here.
                val path = methodCall.a<String>("path")!!
                val file = File(path)
                val callback = d_2(1)
                // Unlike the other branches, this one sends nothing to result.
                imageCapture.d(callback, h_2.getMainExecutor(context), q_2(this, 7))
            }

            "startRecording" -> {
                val path = methodCall.a<String>("path")!!
                val file = File(path)

                (result as L5.j).c(true)
            }

            "stopRecording" -> {
                (result as L5.j).c(true)
            }

            // No camera is ever bound, so there is nothing to control the torch on
            "turnOnFlashLight" -> {
                throw UninitializedPropertyAccessException("lateinit property camera has not been initialized")
            }

            "turnOffFlashLight" -> {
                throw UninitializedPropertyAccessException("lateinit property camera has not been initialized")
            }

            else -> (result as L5.j).b()
        }
    }

    init {
        // The view id in the channel names keeps several camera views from sharing one channel.
        val methodChannel = p_2(
            binding.b,
            "axisera.tech/flutter_camera_$id"
        )
        val eventChannel = k_2(
            binding.b,
            "axisera.tech/camera_event_$id"
        )
        eventChannel.j0(i.D_2(this, 15))
        methodChannel.b(this)
        container = LayoutInflater.from(context).inflate(R.layout.android_view, null, false) as FrameLayout
        previewView = container.findViewById(R.id.camView)
        val provider = J.b_2.d
        // The init future is created once under the lock and cached, so later views reuse the same
        // initialization.
        val initFuture = synchronized(provider.a) {
            var pending = provider.b
            if (pending == null) {
                val cameraX = A.m_2(context)
                pending = c_2.o(A.j(provider, cameraX))
                provider.b = pending
            }
            pending
        }
        val cameraProviderInit = J.a_2(context)
        cameraProviderFuture = E.f_2.d(initFuture, A.A_2(cameraProviderInit, 4), g_2.f())
        // The listener runs on the main thread.
        cameraProviderFuture.a(B.l_2(this, 24), h_2.getMainExecutor(context))
    }
}
