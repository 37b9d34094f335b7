/*
 * Sets up a separate render thread for one video's frames. Its init starts a HandlerThread, builds
 * a RenderHandler on that looper and queues message 1. onFrameAvailable then replaces any pending
 * message 2 with one carrying the new SurfaceTexture. The EGL, framebuffer, processor and counter
 * fields are not used by the code shown here.
 */
package app.render

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.HandlerThread
import android.os.Message
import android.util.Size
import android.view.Surface
import app.handler.RenderHandler
import app.timeline.Video

class VideoFrameProcessor(val video: Video, val surface: Surface, val size: Size) :
    SurfaceTexture.OnFrameAvailableListener {

    val renderThread = HandlerThread("VideoProcessorGLRenderer Thread")
    val renderHandler: RenderHandler

    //OpenGL
    var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    var eglSurface: EGLSurface? = null
    var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    val eglConfigs: Array<EGLConfig?> = arrayOfNulls(1)

    var processor: FrameProcessor? = null


    val fboIds = IntArray(1)
    val fboTextures = IntArray(1)

    var surfaceTexture: SurfaceTexture? = null

    @Volatile
    var frameReady: Boolean = false

    init {
        renderThread.start()
        renderHandler = RenderHandler(this, renderThread.looper, 6)
        renderHandler.sendEmptyMessage(1)
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        if (renderThread.isAlive)
        {
            // Only the newest frame request stays queued; the map uses the same keys as
            // VideoFilterRenderer's render message.
            renderHandler.removeMessages(2)
            renderHandler.sendMessage(Message().apply {
                what = 2
                obj = mapOf("isEmpty" to false, "isUpdateTextImage" to true, "surfaceTexture" to surfaceTexture)
            })
        }
    }


    var timestamp = 0L
    var frameCount = 0

}
