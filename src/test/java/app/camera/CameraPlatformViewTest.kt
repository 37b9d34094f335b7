package app.camera

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.core.CameraSelector.LENS_FACING_BACK
import androidx.camera.core.CameraSelector.LENS_FACING_FRONT
import androidx.camera.core.TorchState
import host.Host
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The camera view on the app that MainActivity starts, over a back camera with a flash and a front one. */
@RunWith(RobolectricTestRunner::class)
class CameraPlatformViewTest {
    private val host = Host()
    private val channel = "axisera.tech/flutter_camera_1"
    private val view: CameraPlatformView

    init {
        host.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, flash = true)
        host.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, flash = false)
        view = host.createView("axisera.tech/flutter_camera", 1, null) as CameraPlatformView
        // The view takes the provider on the main thread once the future is done.
        host.pumpUntil(60_000) { runCatching { view.cameraProvider }.isSuccess }
    }

    /** CameraX keeps one provider per process; the next test's app needs its own. */
    @After
    fun shutDownCameraX() {
        view.cameraProvider.shutdownAsync()
    }

    private fun call(method: String, args: Any? = null) = host.call(channel, method, args).value

    private fun bound() = view.cameraProvider.isBound(view.preview) && view.cameraProvider.isBound(view.imageCapture)

    @Test
    fun bindsTheChosenCameraTurnsItsTorchAndRebindsItOnResume() {
        assertEquals(true, call("bindBackCamera"))
        assertTrue(bound())
        assertEquals(LENS_FACING_BACK, view.camera.cameraInfo.lensFacing)
        assertEquals(true, call("turnOnFlashLight"))
        assertEquals(TorchState.ON, view.camera.cameraInfo.torchState.value)
        assertEquals(true, call("turnOffFlashLight"))
        assertEquals(TorchState.OFF, view.camera.cameraInfo.torchState.value)
        assertEquals(true, call("bindFrontCamera"))
        assertEquals(true, call("onInActive"))
        assertFalse(bound())
        assertEquals(true, call("onResumed"))
        assertTrue(bound())
        assertEquals(LENS_FACING_FRONT, view.camera.cameraInfo.lensFacing)
    }

    @Test
    fun aBindThatComesBeforeTheProviderListenerHasRunWaitsForTheProvider() {
        host.createView("axisera.tech/flutter_camera", 2, null)
        assertEquals(true, host.call("axisera.tech/flutter_camera_2", "bindBackCamera").value)
    }

    /**
     * Robolectric's capture session never delivers a frame, so a capture stays pending until the
     * camera closes; then, and with no camera bound, the capture fails: false and a toast.
     */
    @Test
    fun takePictureAnswersFalseWithAToastWhenTheCaptureFails() {
        val photo = mapOf("path" to File(host.activity.filesDir, "photo.jpg").path)
        call("bindBackCamera")
        var answer: Any? = null
        MethodChannel(host.activity.flutterEngine.dartExecutor.dartSide, channel).invokeMethod("takePicture", photo,
            object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(code: String, message: String?, details: Any?) { answer = code }
                override fun notImplemented() {}
            })
        call("onInActive")
        host.pumpUntil(60_000) { answer != null }
        assertEquals(false, answer)
        assertEquals("拍照出现异常", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        assertEquals(false, call("takePicture", photo))
        assertEquals("拍照出现异常", ShadowToast.getTextOfLatestToast())
    }
}
