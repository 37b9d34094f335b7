/*
 * Owns the EGL state and a dedicated render thread for previewing a clip. Frames stream into an
 * external texture through a SurfaceTexture. The static renderFrame draws one frame in two passes:
 * the blur pass draws that texture into an offscreen framebuffer, then the overlay pass draws
 * outputTextureIds[0] to the window surface. createSurfaceTexture needs a current GL context.
 * renderFrame expects the display, eglSurface, eglContext, framebuffer and both sub-renderers to
 * be set up by other code first.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.os.HandlerThread
import android.os.Message
import android.util.Size
import app.handler.RenderHandler
import app.timeline.FilterType
import app.timeline.Video

class EglRenderer(val previewSize: Size) : SurfaceTexture.OnFrameAvailableListener {
    val handler: RenderHandler

    @Volatile
    var frameAvailable = false

    @Volatile
    var frameAvailableFlag = false
    var surfaceTexture: SurfaceTexture? = null
    var textureId: Int? = null
    var bitmap: Bitmap? = null
    var eglSurface: EGLSurface? = null
    var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
    var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    val eglConfigs = arrayOfNulls<EGLConfig>(1)
    val framebufferIds = IntArray(1)
    val outputTextureIds = IntArray(1)
    var blurRenderer: OesBlurRenderer? = null
    var overlayRenderer: GlRenderer? = null
    var currentClip: Video? = null

    /**
     * Messages are only queued here; the handler runs them on the new thread's looper, so whatever
     * EGL and GL work they trigger happens on that thread.
     */
    init {
        val thread = HandlerThread("Renderer Thread")
        thread.start()
        handler = RenderHandler(this, thread.looper, 4)
        handler.sendEmptyMessage(1)
        // Starts at -1 so renderFrame's textureId!! does not throw before createSurfaceTexture
        // replaces it with a real texture name.
        this.textureId = -1
    }

    /**
     * Creates the external OES texture that frames stream into, with edge clamping and linear
     * filtering, and registers this object so each new frame sets frameAvailableFlag.
     */
    fun createSurfaceTexture(clip: Video?): SurfaceTexture {
        currentClip = clip
        val textureIds = IntArray(1)
        GLES20.glGenTextures(1, textureIds, 0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0])
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        textureId = textureIds[0]
        val surfaceTexture = SurfaceTexture(textureId!!)
        this.surfaceTexture = surfaceTexture
        surfaceTexture.setOnFrameAvailableListener(this)
        return surfaceTexture
    }

    fun updateFilter(clip: Video?, filterType: FilterType) {
        // Dropping any queued filter message first means only the latest request is handled when
        // several arrive before the render thread catches up.
        handler.removeMessages(3)
        val message = Message()
        message.what = 3
        message.obj = mapOf("video" to clip, "filterType" to filterType)
        handler.sendMessage(message)
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        frameAvailableFlag = true
    }

    companion object {
        @JvmStatic
        fun renderFrame(renderer: EglRenderer) {
            val display = renderer.display
            val eglSurface = renderer.eglSurface
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, renderer.eglContext)
            // Latches the newest frame into textureId; it must follow eglMakeCurrent because it
            // acts on the current context.
            renderer.surfaceTexture?.updateTexImage()
            // The blur pass renders into the offscreen framebuffer, not the window; currentClip!!
            // throws if createSurfaceTexture was given no clip while a blur renderer exists.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer.framebufferIds[0])
            renderer.blurRenderer?.let { blur ->
                blur.draw(renderer.currentClip!!, renderer.textureId!!, 0L)
            }
            // Binding 0 sends output back to the window surface for the overlay pass; both passes
            // get presentation time 0.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            renderer.overlayRenderer?.let { overlay ->
                overlay.draw(renderer.currentClip!!, renderer.outputTextureIds[0], 0L)
            }
            EGL14.eglSwapBuffers(renderer.display, renderer.eglSurface)
        }
    }
}
