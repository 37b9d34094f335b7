/*
 * Draws video frames and overlay elements with OpenGL ES on a dedicated HandlerThread. Frames
 * arriving on SurfaceTextures made by createInputTexture reach onFrameAvailable and become a
 * render message through postRender. drawFrame runs each frame through a chain of GlRenderers:
 * every stage but the last writes into a framebuffer whose texture feeds the next stage. It then
 * blends image and text elements on top and swaps the EGL surface. GL objects created here belong
 * to the EGL context that drawFrame makes current, so every method that issues GL calls needs that
 * context current on its thread.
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
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import android.util.Size
import android.view.Surface
import app.audio.ElementNode
import app.audio.ElementStore
import app.audio.PlaybackController
import app.handler.RenderHandler
import app.timeline.ElementType
import app.timeline.FilterType
import app.timeline.OverlayItem
import app.timeline.Video
import app.timeline.duration
import app.timeline.start
import app.video.plugin.PlaybackSession
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The Boolean flags pick the stages drawFrame runs. filtersEnabled, previewEnabled and
 * transferEnabled add chain stages, and elementsEnabled adds the overlay pass.
 * allocateFramebuffers sizes its framebuffers from the same flags.
 */
class VideoFilterRenderer(val surface: Surface, val size: Size, val hasOverlay: Boolean = false, val useManualTime: Boolean = false, private var elementsEnabled: Boolean = true, val previewEnabled: Boolean = false, val filtersEnabled: Boolean, val transferEnabled: Boolean) :
    SurfaceTexture.OnFrameAvailableListener {

    //OpenGL
    var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    /**
     * drawFrame makes eglSurface and eglContext current on eglDisplay and swaps eglSurface, so all
     * three must be valid before the first draw.
     */
    var eglSurface: EGLSurface? = null
    var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    val eglConfigs: Array<EGLConfig?> = arrayOfNulls(1)

    /**
     * Serves every overlay element: its program, blur and alpha uniform locations and texture
     * coordinate buffer drive each element draw.
     */
    lateinit var mElementEngine : BlurRenderer
    /**
     * Always the first stage of the chain, and the only one given the raw OES texture id of the
     * video.
     */
    lateinit var oesFilter: OesBlurRenderer
    lateinit var previewFilter: GlRenderer
    lateinit var transferFilter: TransitionRenderer

    /**
     * The VideoTexture drawn last; drawFrame draws it again when isUpdateTextImage is false.
     */
    var currentTexture: VideoTexture? = null

    /**
     * Input textures of registered videos. drawFrame looks up the one whose SurfaceTexture just
     * delivered a frame, and releaseInputTexture removes entries.
     */
    val textures = ArrayList<VideoTexture>()
    /**
     * Maps element JSON to a GL texture id, so an unchanged element is uploaded only once.
     */
    val elementTextures: MutableMap<String, Int> = mutableMapOf()
    /**
     * Maps filter element JSON to a renderer, so two filter elements with equal JSON share one
     * instance; the code here never removes entries.
     */
    val filterCache: MutableMap<String, GlRenderer> = mutableMapOf()

    /**
     * Set to true by drawFrame after each swap; volatile so other threads see the write.
     */
    @Volatile
    var frameReady: Boolean = false

    @Volatile
    var ready = false

    val renderThread: HandlerThread = HandlerThread("Renderer Thread")
    val renderHandler: RenderHandler

    var bitmap: Bitmap? = null
    /**
     * The preview stage runs only while this is not FilterType.None and previewEnabled is set.
     */
    var previewMode: FilterType = FilterType.None

    /**
     * Read only when useManualTime is set.
     */
    var timeUs: Long = 0

    /**
     * fboIds[i] and fboTextures[i] form a pair: stage i draws into the first and stage i + 1
     * samples the second. The chain needs one pair for each stage except the last.
     */
    var fboIds = IntArray(1)
    var fboTextures = IntArray(1)

    init {
        // The thread must be started before its looper is read for the handler.
        renderThread.start()
        renderHandler = RenderHandler(this, renderThread.looper, 5)
        // Message 1 is queued before any render or texture message can be.
        renderHandler.sendEmptyMessage(1)
    }

    fun postRender(isEmpty: Boolean = false, isUpdateTextImage: Boolean = true, surfaceTexture: SurfaceTexture? = null) {
        if (renderThread.isAlive)
        {
            // A render request still waiting is dropped, so a burst of frames collapses into one
            // draw with the newest arguments.
            renderHandler.removeMessages(3)
            renderHandler.sendMessage(Message().apply {
                what = 3
                // The arguments travel as a map keyed by parameter name.
                obj = mapOf("isEmpty" to isEmpty, "isUpdateTextImage" to isUpdateTextImage, "surfaceTexture" to surfaceTexture)
            })
        }
    }


    /**
     * Generates the texture at once, so a GL context must be current. The VideoTexture is not
     * added to textures here; it is handed to the render thread as message 5.
     */
    fun createInputTexture(video: Video): SurfaceTexture {
        val texIds = IntArray(1)
        GLES20.glGenTextures(1, texIds, 0)
        // Clamped edges and linear filtering for the external video texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texIds[0])
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        val textureId = texIds[0]
        val surfaceTexture = SurfaceTexture(textureId)
        // Each new frame on this SurfaceTexture triggers onFrameAvailable and so a render request.
        surfaceTexture.setOnFrameAvailableListener(this)

        renderHandler.sendMessage(Message().apply {
            what = 5
            obj = VideoTexture(video, textureId, surfaceTexture)
        })

        return surfaceTexture
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        postRender(surfaceTexture = surfaceTexture)
    }

    /**
     * In manual mode timeUs is divided by 1000 before use, so 5_000_000 gives time 5_000. The
     * timeline position is used as is, and time falls back to 0 when there is no timeline view.
     * The export sets timeUs to the frame's presentation time in ns, so time is in µs either way.
     */
    fun drawFrame(isEmpty: Boolean, surfaceTexture: SurfaceTexture? = null, isUpdateTextImage: Boolean = true) {
        // Both filter activity and element animation are decided from this one time value.
        val time =
            if (useManualTime) timeUs / 1_000
            else PlaybackSession.timelinePosition()

        // The context must be current on this thread before any GL call below.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
        GLES20.glEnable(GLES20.GL_BLEND)
        // Standard alpha blending, so translucent elements and the animation alpha mix over the
        // video.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        when {
            isEmpty -> {
                GLES20.glClearColor(0f, 0f, 0f, 1f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            }

            else -> {
                // With isUpdateTextImage true, updateTexImage latches the newest frame, and the
                // owning VideoTexture is found by comparing the hash codes of the SurfaceTextures.
                // With it false, no frame is latched and the last drawn texture is reused.
                val firstVideoTexture =
                    if (isUpdateTextImage) {
                        surfaceTexture?.updateTexImage()
                        textures.firstOrNull { it.surfaceTexture?.hashCode() == surfaceTexture?.hashCode() }
                    }
                    else { currentTexture }
                if (firstVideoTexture != null) {
                    val video = firstVideoTexture.video
                    var texture = firstVideoTexture.textureId

                    //Collect Renderers
                    val renderers = mutableListOf<GlRenderer>()

                    //1. OES Renderer (External Video Formats)
                    renderers.add(oesFilter)

                    //2. Filter Renderer
                    if (filtersEnabled) {
                        for (filterElement in ElementStore.filterElements) {
                            // A filter is active when time lies in start..start + duration
                            // inclusive. For example, start 1_000_000 with duration 500_000
                            // matches every time from 1_000_000 to 1_500_000.
                            if (filterElement.type == ElementType.Filter && time in filterElement.start..(filterElement.start + filterElement.duration)) {
                                renderers.add(
                                    if (filterCache.containsKey(filterElement.toJson())) filterCache[filterElement.toJson()]!!
                                    else {
                                        val glFilter = FilterType.createRenderer(filterElement.filterType)
                                        filterCache[filterElement.toJson()] = glFilter
                                        glFilter
                                    }
                                )
                            }
                        }
                    }

                    //3. Filter Preview Renderer
                    if (previewEnabled && previewMode != FilterType.None) {
                        renderers.add(previewFilter)
                    }

                    //5. Transfer Renderer
                    if (transferEnabled) {
                        renderers.add(transferFilter)
                    }

                    //6. Draw
                    for (i in renderers.indices) {
                        // The last stage draws to framebuffer 0, the window surface. Each earlier
                        // stage renders into its own framebuffer and hands that texture on. With
                        // OES, one filter and transfer: OES writes fbo 0, the filter reads
                        // fboTextures[0] and writes fbo 1, and transfer reads fboTextures[1] and
                        // draws to screen. OES alone draws straight to screen.
                        if (i >= renderers.size - 1) renderers[i].draw(video, texture, time)
                        else {
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[i])
                            renderers[i].draw(video, texture, time)
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                            texture = fboTextures[i]
                        }
                    }
                    // Kept so that a later draw without a new frame can repeat it.
                    currentTexture = firstVideoTexture
                }
            }
        }

        // Elements are drawn after the video part, on top of it, on both the empty and the video
        // path.
        if (elementsEnabled){
            val elements = ArrayList<OverlayItem>()
            // Each bucket holds a linked list of nodes. Lists are walked in bucket order, and only
            // Image and Text elements are collected.
            for (bucket in ElementStore.buckets)
            {
                var node: ElementNode? = bucket.value
                while (node != null)
                {
                    if (node.element!!.type == ElementType.Image || node.element!!.type == ElementType.Text) elements += node.element!!
                    node = node.next
                }
            }
            // A texture whose element has changed or gone is deleted, so that only the current
            // elements keep one.
            val current = elements.map { it.toJson() }.toSet()
            elementTextures.keys.filter { it !in current }.forEach {
                GLES20.glDeleteTextures(1, intArrayOf(elementTextures.remove(it)!!), 0)
            }

            for (item in elements)
            {
                // An element without a bitmap is skipped and never gets a texture.
                val bitmap = item.bitmap ?: continue
                // Drawn only when time lies in start..start + duration inclusive.
                if (time in item.start..(item.start + item.duration)) {
                    // Uploaded once per distinct JSON. A changed element gets a new texture, and
                    // the old one was deleted above.
                    val texture = if (elementTextures.containsKey(item.toJson())) elementTextures[item.toJson()]!! else {
                        val texture = intArrayOf(-1)
                        GLES20.glGenTextures(1, texture, 0)
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0])
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT.toFloat())
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT.toFloat())
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

                        elementTextures[item.toJson()] = texture[0]
                        texture[0]
                    }

                    val engine = mElementEngine

                    // A quad centred on the origin, in pixels, with corners in strip order
                    // top-left, top-right, bottom-left, bottom-right. For example, 200x100 spans x
                    // from -100 to 100 and y from -50 to 50.
                    val vertices = floatArrayOf(
                        -item.renderSize.width / 2f, item.renderSize.height / 2f,
                        item.renderSize.width / 2f, item.renderSize.height / 2f,
                        -item.renderSize.width / 2f, -item.renderSize.height / 2f,
                        item.renderSize.width / 2f, -item.renderSize.height / 2f)

                    val vertexBuffer = GlRenderer.toFloatBuffer(vertices)

                    val program = engine.program
                    GLES20.glUseProgram(program)
                    val positionHandle = GLES20.glGetAttribLocation(program, "position")
                    val textureCoordinateHandle = GLES20.glGetAttribLocation(program, "textureCoordinate")
                    val samplerHandle = GLES20.glGetUniformLocation(program, "textureSampler")
                    val transformMatrixHandle = GLES20.glGetUniformLocation(program, "transformMatrix")

                    val transformMatrix = FloatArray(16)
                    // Pixel space of the default size with y growing downward (top 0, bottom
                    // height), so positions count in pixels from the top-left.
                    Matrix.orthoM(transformMatrix, 0, 0f, PlaybackController.defaultSize().width.toFloat(),
                        PlaybackController.defaultSize().height.toFloat(), 0f, -1f, 1f)
                    // Moves the quad centre to position plus half the size, which makes position
                    // the element's top-left corner. For example, 200x100 at (50, 30) is centred
                    // at (150, 80).
                    Matrix.translateM(transformMatrix, 0,
                        (item.renderSize.width / 2 + item.position.x).toFloat(),
                        (item.renderSize.height / 2 + item.position.y).toFloat(), 0f)

                    // Entrance animation runs over the first 350 ms, or half the duration for short elements
                    var animationDuration = 350000L
                    // A duration below 350000 is halved, e.g. 200000 gives 100000. With duration 0
                    // the window below is empty, so the division never sees zero.
                    if (item.duration < 350000L) animationDuration = item.duration / 2
                    val animationStart = item.start
                    val animationEnd = item.start + animationDuration
                    val rotation = item.rotation
                    var intensity: Float
                    var alpha: Float
                    // An animation applies only inside [start, start + animationDuration); outside
                    // it the element is drawn plain.
                    if (time < animationEnd && animationStart <= time) {
                        // Cubic ease-in: halfway through the window progress is 0.5^3 = 0.125, and
                        // it reaches 1 at the end.
                        val progress = ((time - item.start).toDouble() / animationDuration).pow(3.0).toFloat()
                        // Chosen by ordinal, so the order of the animation type's entries decides
                        // which effect runs.
                        when (item.animationType.ordinal) {
                            0 -> {
                                alpha = 1f
                                intensity = 0f
                            }
                            // Fade in
                            1 -> {
                                alpha = progress
                                intensity = 0f
                            }
                            // Grow from nothing
                            2 -> {
                                Matrix.scaleM(transformMatrix, 0, progress, progress, 1f)
                                alpha = 1f
                                intensity = 0f
                            }
                            // Shrink from triple size
                            3 -> {
                                val scale = 3f - 2f * progress
                                Matrix.scaleM(transformMatrix, 0, scale, scale, 1f)
                                alpha = 1f
                                intensity = 0f
                            }
                            // Slide in vertically
                            4 -> {
                                // extent is the vertical reach of the rotated corner; at rotation
                                // 0 it equals the height, e.g. 100 for 200x100. At progress 0 the
                                // item is shifted up by position.y + extent.
                                val factor = abs(sin(rotation / 180.0 * PI + atan(item.renderSize.height.toFloat() / item.renderSize.width))).toFloat()
                                val extent = factor * sqrt(item.renderSize.width.toFloat().pow(2) + item.renderSize.height.toFloat().pow(2))
                                Matrix.translateM(transformMatrix, 0, 0f, (progress - 1) * (item.position.y + extent), 0f)
                                alpha = 1f
                                intensity = 0f
                            }
                            // Slide in horizontally
                            5 -> {
                                // extent is the horizontal reach of the rotated corner. At rotation
                                // 0 it equals the width, e.g. 200 for 200x100. At progress 0 the
                                // item is shifted left by
                                // position.x + extent.
                                val factor = abs(cos(rotation / 180.0 * PI + atan(item.renderSize.height.toFloat() / item.renderSize.width))).toFloat()
                                val extent = factor * sqrt(item.renderSize.width.toFloat().pow(2) + item.renderSize.height.toFloat().pow(2))
                                Matrix.translateM(transformMatrix, 0, (progress - 1) * (item.position.x + extent), 0f, 0f)
                                alpha = 1f
                                intensity = 0f
                            }
                            // Spin while growing
                            6 -> {
                                // Turns a full 360 degrees over the window while scaling from 0 to
                                // 1.
                                Matrix.rotateM(transformMatrix, 0, 360 * progress, 0f, 0f, -1f)
                                Matrix.scaleM(transformMatrix, 0, progress, progress, 1f)
                                alpha = 1f
                                intensity = 0f
                            }
                            7 -> {
                                // Sent to the engine's blur uniform, falling from 1 to 0 as
                                // progress rises.
                                intensity = 1 - progress
                                alpha = 1f
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                    } else {
                        alpha = 1f
                        intensity = 0f
                    }
                    // This is applied last in the matrix, so it acts on the vertices first. The
                    // element turns about its own centre before any animation scale or shift and
                    // before the move into place.
                    Matrix.rotateM(transformMatrix, 0, rotation.toFloat(), 0f, 0f, 1f)

                    // Attribute and uniform locations are looked up again for each element;
                    // texture unit 0 carries the element's bitmap.
                    GLES20.glUniformMatrix4fv(transformMatrixHandle, 1, false, transformMatrix, 0)
                    GLES20.glUniform1f(engine.blurLocation, intensity)
                    GLES20.glUniform1f(engine.alphaLocation, alpha)
                    GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
                    GLES20.glEnableVertexAttribArray(positionHandle)
                    GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, engine.textureBuffer)
                    GLES20.glEnableVertexAttribArray(textureCoordinateHandle)
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
                    GLES20.glUniform1i(samplerHandle, 0)
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                }
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND)
        // Presents the frame, and frameReady is set only after this swap.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface)

        frameReady = true
    }


    /**
     * Hands the video to the render thread as message 6; nothing is sent once the thread has
     * ended.
     */
    fun queueVideo(video: Video) {
        if (renderThread.isAlive) {
            renderHandler.sendMessage(Message().apply {
                what = 6
                obj = video
            })
        }
    }

    /**
     * Takes effect on the next drawFrame.
     */
    fun setElementsEnabled(enabled: Boolean) { elementsEnabled = enabled }

    /** On the render thread, drops video's input texture and releases its SurfaceTexture. */
    fun releaseInputTexture(video: Video) {
        renderHandler.post {
            // Matches by identity, not equality. Filtering into a new list first keeps textures
            // from changing while it is iterated.
            textures.filter { it.video === video }.forEach {
                textures.remove(it)
                it.surfaceTexture?.release()
                GLES20.glDeleteTextures(1, intArrayOf(it.textureId), 0)
            }
        }
    }

    fun allocateFramebuffers() {
        // One framebuffer per filter element, plus one each for preview and transfer. OES adds one
        // more stage and the last stage draws to screen, so with every filter active the chain
        // needs exactly count framebuffers.
        var count = ElementStore.filterElements.size
        if (previewEnabled) count ++
        if (transferEnabled) count ++

        fboIds = IntArray(count)
        fboTextures = IntArray(count)

        for (i in 0 until count) {
            GLES20.glGenFramebuffers(1, fboIds, i)

            GLES20.glGenTextures(1, fboTextures, i)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextures[i])
            // A texture at the renderer's size with no initial data; a chain stage fills it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[i])
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fboTextures[i], 0)
            val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
            // A framebuffer that fails the check is only logged and kept, and the loop goes on.
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) Log.e("FBO Bind Error", "Failed")

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            // Unbinding leaves the default framebuffer active for later draws.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        }
    }
}
