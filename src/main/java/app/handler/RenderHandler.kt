/*
 * Decodes and plays back nothing itself; runs the work of one looper thread, chosen by kind.
 * Renderer kinds 4, 5 and 6 use createEgl to build an EGL context and make it current on this
 * thread, so GL calls in their later messages draw with it. Kind 3 turns queued AudioSegments into
 * PCM via decodePcm, which writes 8000 Hz stereo 16-bit samples, and hands them to PcmTrackManager
 * as AudioTrackPlayers. Each owner's fields are filled here and read by its own drawing code, so a
 * renderer's setup message must run before the messages that draw.
 */
package app.handler

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Size
import app.audio.AudioTrackPlayer
import app.audio.ElementStore
import app.audio.FftEmitter
import app.audio.PcmTrackManager
import app.export.AudioType
import app.crash.Constants
import app.render.BlurRenderer
import app.render.EglRenderer
import app.render.OesBlurRenderer
import app.render.TransitionRenderer
import app.render.VideoFilterRenderer
import app.render.VideoFrameProcessor
import app.render.VideoTexture
import app.timeline.AudioSegment
import app.timeline.FilterType
import app.timeline.Video
import java.io.File
import java.io.FileOutputStream

/**
 * The handler of a render or action thread; kind says what owner is and which messages it takes:
 * 3 PcmTrackManager, 4 EglRenderer, 5 VideoFilterRenderer, 6 VideoFrameProcessor.
 */
class RenderHandler(val owner: Any, looper: Looper, val kind: Int) : Handler(looper) {
    /**
     * A what a kind does not list is ignored. The owner cast throws ClassCastException when kind
     * does not match the object passed in.
     */
    override fun handleMessage(msg: Message) {
        when (kind) {
            3 -> if (msg.what == 0) preparePcm(owner as PcmTrackManager, msg.obj as AudioSegment)
            4 -> handleFilterPreview(owner as EglRenderer, msg)
            5 -> handleRender(owner as VideoFilterRenderer, msg)
            6 -> if (msg.what == 1) {
                val processor = owner as VideoFrameProcessor
                // Kind 6 only builds the EGL objects; it creates no passes or framebuffers.
                val (display, context, surface) = createEgl(processor.surface, processor.size, processor.eglConfigs)
                processor.eglDisplay = display
                processor.eglContext = context
                processor.eglSurface = surface
            }
        }
    }

    /**
     * 1 sets up EGL and the passes, 2 sizes the framebuffers for the filter elements again and
     * redraws, 3 draws a frame, 4 sets the preview filter, 5 adds an input texture, 7 sets the
     * element pass.
     */
    private fun handleRender(renderer: VideoFilterRenderer, msg: Message) {
        // ready is set only at the end of message 1, after the passes and framebuffers exist. Any
        // what not listed here, such as 6, is ignored.
        when (msg.what) {
            1 -> {
                val (display, context, surface) = createEgl(renderer.surface, renderer.size, renderer.eglConfigs)
                renderer.eglDisplay = display
                renderer.eglContext = context
                renderer.eglSurface = surface
                renderer.oesFilter = OesBlurRenderer()
                renderer.transferFilter = TransitionRenderer()
                renderer.previewFilter = FilterType.createRenderer(renderer.previewMode)
                renderer.mElementEngine = BlurRenderer()
                // Framebuffers are sized after the passes are created, and ready is set last.
                renderer.allocateFramebuffers()
                renderer.ready = true
            }
            2 -> {
                renderer.allocateFramebuffers()
                renderer.drawFrame(false, null, false)
            }
            3 -> {
                // isEmpty and isUpdateTextImage are cast to non-null Boolean, so a map missing
                // either throws. surfaceTexture may be absent or null.
                val args = msg.obj as Map<*, *>
                renderer.drawFrame(args["isEmpty"] as Boolean, args["surfaceTexture"] as SurfaceTexture?, args["isUpdateTextImage"] as Boolean)
            }
            4 -> {
                renderer.previewMode = msg.obj as FilterType
                // A new renderer is built for the mode rather than reusing the old one, and then
                // the current frame is drawn again with it.
                renderer.previewFilter = FilterType.createRenderer(renderer.previewMode)
                renderer.drawFrame(false, null, false)
            }
            // Textures are appended in arrival order; the same texture sent twice is kept twice.
            5 -> renderer.textures += msg.obj as VideoTexture
            7 -> renderer.mElementEngine = msg.obj as BlurRenderer
        }
    }

    /** 1 sets up EGL on a pbuffer and the video pass into a framebuffer; 3 draws a clip's frame through a filter. */
    private fun handleFilterPreview(renderer: EglRenderer, msg: Message) {
        if (msg.what == 1) {
            // A null surface makes createEgl use a pbuffer of previewSize.
            val (display, context, surface) = createEgl(null, renderer.previewSize, renderer.eglConfigs)
            renderer.display = display
            renderer.eglContext = context
            renderer.eglSurface = surface
            renderer.blurRenderer = OesBlurRenderer()
            GLES20.glGenFramebuffers(1, renderer.framebufferIds, 0)
            GLES20.glGenTextures(1, renderer.outputTextureIds, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.outputTextureIds[0])
            // The texture gets storage of previewSize with no pixel data. The linear MIN_FILTER
            // replaces the mipmapped default, which would leave a texture without mipmaps
            // incomplete.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, renderer.previewSize.width, renderer.previewSize.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            // Binds, attaches and unbinds again, so later drawing into framebufferIds[0] lands in
            // outputTextureIds[0] and the default framebuffer stays bound in between.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer.framebufferIds[0])
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderer.outputTextureIds[0], 0)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        } else if (msg.what == 3) {
            val args = msg.obj as Map<*, *>
            // A null clip is stored as is.
            renderer.currentClip = args["video"] as Video?
            renderer.overlayRenderer = FilterType.createRenderer(args["filterType"] as FilterType)
            // renderFrame draws with the overlay renderer just built for this message's filter
            // type.
            EglRenderer.renderFrame(renderer)
        }
    }

    /** Makes an EGL context current with a window surface on surface, or a pbuffer of size when there is none. */
    private fun createEgl(surface: Any?, size: Size, configs: Array<EGLConfig?>): Triple<EGLDisplay, EGLContext, EGLSurface> {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // Major and minor versions go to indexes 0 and 1. The result is not checked.
        EGL14.eglInitialize(display, version, 0, version, 1)
        // A recordable config, so that an encoder's input surface takes the frames.
        val attributes = intArrayOf(EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE)
        // Up to configs.size matches are written into configs; only configs[0] is used and the
        // count is dropped.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.size, IntArray(1), 0)
        val context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        // A window surface when surface is given, otherwise an offscreen pbuffer of size.
        val eglSurface = if (surface != null) EGL14.eglCreateWindowSurface(display, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
            else EGL14.eglCreatePbufferSurface(display, configs[0], intArrayOf(EGL14.EGL_WIDTH, size.width, EGL14.EGL_HEIGHT, size.height, EGL14.EGL_NONE), 0)
        // The same surface serves for both drawing and reading.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
        return Triple(display, context, eglSurface)
    }

    /**
     * Decodes the segment's sound to PCM (8000 Hz stereo, 16 bit, what AudioTrackPlayer plays),
     * once per source path, and gives it a player; an element's music tells Dart its "fft" is ready.
     */
    private fun preparePcm(manager: PcmTrackManager, segment: AudioSegment) {
        // A path queued again before its first turn came is prepared once.
        if (manager.pendingPaths.put(segment.audioPath, Unit) != null) return
        // A file without a sound track is skipped (decodePcm finds no audio track).
        segment.pcmFilePath = manager.cache.getOrPut(segment.audioPath) { try { decodePcm(segment.audioPath) } catch (e: NoSuchElementException) { return } }
        // Built only after pcmFilePath is set, so the player reads the decoded file.
        val player = AudioTrackPlayer(segment)
        // FILM goes to the video tracks. MUSIC and RECORD go to the audio tracks.
        if (segment.audioType == AudioType.FILM) manager.videoPcmTracks += player else manager.audioPcmTracks += player
        // Posted to the main looper, so the FFT emitters run on the main thread and not on this
        // one.
        if (segment.audioType == AudioType.MUSIC) Handler(Looper.getMainLooper()).post {
            ElementStore.audioElements.filter { it.audioPath == segment.audioPath }.forEach { FftEmitter(it).emit() }
        }
    }

    companion object {
        /** Decodes the sound of the file at path to PCM (8000 Hz stereo, 16 bit) and answers the PCM file. */
        @JvmStatic
        fun decodePcm(path: String): String {
            val extractor = MediaExtractor()
            extractor.setDataSource(path)
            // first throws NoSuchElementException when the file has no audio track, which is what
            // preparePcm catches.
            val track = (0 until extractor.trackCount).first { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)!!.startsWith("audio/") }
            val format = extractor.getTrackFormat(track)
            extractor.selectTrack(track)
            val rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            // The same path always maps to the same file name, which is overwritten on each
            // decode.
            val pcm = File(Constants.baseDir, "pcm${path.hashCode()}.pcm")
            FileOutputStream(pcm).use { out ->
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                while (true) {
                    // Once end of stream has been queued, no more input is taken and the loop only
                    // drains output.
                    val inputIndex = if (inputDone) -1 else codec.dequeueInputBuffer(10_000)
                    if (inputIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inputIndex)!!, 0)
                        inputDone = size < 0
                        // At end of stream readSampleData gives -1 and sampleTime is -1, so both
                        // are raised to 0 for the empty end-of-stream buffer.
                        codec.queueInputBuffer(inputIndex, 0, size.coerceAtLeast(0), extractor.sampleTime.coerceAtLeast(0L), if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                        extractor.advance()
                    }
                    val outputIndex = codec.dequeueOutputBuffer(info, 10_000)
                    if (outputIndex >= 0) {
                        // Exactly info.size bytes are copied out before the buffer goes back to
                        // the codec.
                        val bytes = ByteArray(info.size)
                        codec.getOutputBuffer(outputIndex)!!.get(bytes)
                        codec.releaseOutputBuffer(outputIndex, false)
                        // Nearest-sample resampling to 8000 Hz, the first channel doubled when mono.
                        val frames = (bytes.size / 2 / channels).toLong() * 8000 / rate
                        val resampled = ByteArray(frames.toInt() * 4)
                        for (i in 0 until frames.toInt()) for (c in 0..1) {
                            // Frame i reads source frame i*rate/8000: i=1 at 44100 Hz stereo gives
                            // frame 5, and right channel c=1 reads bytes (5*2+1)*2 = 22 and 23.
                            // With mono, minOf(c, 0) makes both channels read the same sample.
                            val from = ((i * rate.toLong() / 8000).toInt() * channels + minOf(c, channels - 1)) * 2
                            resampled[i * 4 + c * 2] = bytes[from]
                            resampled[i * 4 + c * 2 + 1] = bytes[from + 1]
                        }
                        out.write(resampled)
                        // The loop ends only on the end-of-stream flag. Negative output indexes,
                        // such as try-again or a format change, just go round again.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
            }
            // The codec and extractor are released after the PCM file has been closed.
            codec.stop()
            codec.release()
            extractor.release()
            return pcm.path
        }
    }
}
