package app.video.plugin

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.view.Surface
import android.view.TextureView
import app.audio.PlaybackController
import app.bridge.MultiHandler
import app.render.VideoFilterRenderer
import app.videotimeline.FrameCache

/**
 * The editor's preview. The renderer draws into this view's texture; the decoders feed it, the
 * current track's at the head and the next track's, decoding ahead, at the tail.
 */
class PlaybackSession(context: Context) : TextureView(context) {
    val renderer: VideoFilterRenderer
    val decoders = DecoderQueue()
    var currentIndex = 0
    var decodeIndex = 0
    private val eventListener = MultiHandler(this, 12)

    init {
        val size = PlaybackController.defaultSize()
        val texture = SurfaceTexture(false)
        texture.setDefaultBufferSize(size.width, size.height)
        setSurfaceTexture(texture)
        renderer = VideoFilterRenderer(Surface(texture), size, previewEnabled = true, filtersEnabled = true, transferEnabled = true)
    }

    /** Starts over at track index, positionUs into it, and decodes the next track ahead. */
    fun seekTo(index: Int, positionUs: Long) {
        decoders.forEach { stopDecoder(it) }
        decoders.clear()
        currentIndex = index
        decodeIndex = index
        decoders.add(VideoDecoder(renderer, index, PlaybackController.instance.getTrack(index), positionUs, eventListener))
        if (index + 1 < PlaybackController.instance.getTrackCount()) {
            decodeIndex = index + 1
            decoders.add(VideoDecoder(renderer, index + 1, PlaybackController.instance.getTrack(index + 1), 0L, eventListener))
        }
        if (PlaybackController.instance.isPlaying) decoders.currentDecoder().messageHandler.sendEmptyMessage(1)
    }

    /** The finished decoder at the tail makes way for one that decodes track index ahead. */
    fun notifyDecodeIndex(index: Int) {
        stopDecoder(decoders.pollLast())
        decoders.add(VideoDecoder(renderer, index, PlaybackController.instance.getTrack(index), 0L, eventListener))
    }

    /** The element or filter set changed: the renderer sizes its framebuffers again and redraws. */
    fun stop() {
        renderer.renderHandler.sendEmptyMessage(2)
    }

    /** The timeline position in µs of the frame the current decoder shows. */
    fun playbackPosition(): Long {
        val track = PlaybackController.instance.getTrack(currentIndex)
        val shownUs = decoders.peekFirst()?.state?.presentationUs ?: track.cutStart
        return track.position + ((shownUs - track.cutStart).coerceAtLeast(0L) / track.speed).toLong()
    }

    fun release() {
        decoders.forEach { stopDecoder(it) }
        decoders.clear()
        renderer.renderHandler.post {
            EGL14.eglMakeCurrent(renderer.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(renderer.eglDisplay, renderer.eglSurface)
            EGL14.eglDestroyContext(renderer.eglDisplay, renderer.eglContext)
        }
        renderer.renderThread.quitSafely()
        surfaceTexture?.release()
    }

    private fun stopDecoder(decoder: VideoDecoder) {
        decoder.stopped = true
        // Wakes a decoder parked on a frame, so that it ends; then its message thread ends.
        decoder.messageHandler.sendEmptyMessage(3)
        decoder.messageHandler.looper.quitSafely()
    }

    class ResolvedPosition(val trackIndex: Int, val positionUs: Long)

    companion object {
        /** The track that plays clip index at time µs into it (tracks merge and gaps pad them), and the time in that track. */
        fun resolvePosition(index: Int, time: Long): ResolvedPosition {
            val absolute = PlaybackController.instance.tracks[index].position + time
            val merged = PlaybackController.instance.mergedTracks
            val trackIndex = merged.indexOfLast { it.position <= absolute }.coerceAtLeast(0)
            return ResolvedPosition(trackIndex, absolute - merged[trackIndex].position)
        }

        /** The video timeline's position in µs from the start: its clip's start plus the time into it. */
        @JvmStatic
        fun timelinePosition(): Long {
            val pos = FrameCache.instance.timeline?.videoPosition ?: return 0L
            return (PlaybackController.instance.tracks.getOrNull(pos.index)?.position ?: 0L) + pos.time
        }
    }
}
