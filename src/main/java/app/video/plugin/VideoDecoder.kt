/*
 * Decodes the video track of one clip onto a renderer input texture and paces each shown frame
 * against wall-clock time and the clip's speed. Construction turns the timeline seek position into
 * a source position and posts message 0 to a private looper thread, which starts the decode loop
 * on its own thread. The loop holds the state lock throughout and lets it go only while waiting;
 * play and wake messages take the same lock to change the phase and notify. While paused the loop
 * shows one frame and parks, and a pending seek flushes the codec; reaching the clip end during
 * playback stops the loop and tells the listener after the remaining time. Only the decoder whose
 * track index matches the session's current index draws to the surface and moves the playhead.
 */
package app.video.plugin

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Surface
import app.audio.PlaybackController
import app.bridge.MultiHandler
import app.render.VideoFilterRenderer
import app.timeline.PlayState
import app.work.TaskRunnable
import app.videotimeline.FrameCache
import app.timeline.Video
import kotlin.math.abs

class VideoDecoder(private val renderer: VideoFilterRenderer, index: Int, val video: Video, var seekPosition: Long, @JvmField val eventListener: MultiHandler) : Runnable {


    @JvmField
    val state = PlaybackState().apply {
        phase = PlaybackPhase.WAITING
        this.video = Video()
    }

    /**
     * Playhead updates and the finished callback run on the main thread through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        // The track index is compared with the session's current index to decide whether this
        // decoder draws.
        state.trackIndex = index
        state.video = video
        // Maps play time to source time, e.g. cutStart 2,000,000, seek 1,000,000 and speed 2 give
        // 4,000,000.
        this.seekPosition = video.cutStart + (this.seekPosition * video.speed).toLong()
    }

    var decodeThread: Thread = Thread()
    var lastSeekTime = 0L
    private var pendingTimeUs = 0L
    /**
     * Maps the source frame time back to play time from the base, e.g. base 4,000,000,
     * presentation 4,500,000 and speed 2 give 4,250,000.
     */
    fun currentTime(): Long {
        return (state.basePresentationUs + ((state.presentationUs - state.basePresentationUs) / state.video.speed)).toLong()
    }

    /**
     * Set from another thread; the loop acts on it only while paused.
     */
    @Volatile
    var seekPending = false

    @Volatile
    var stopped = false

    /**
     * Each decoder gets its own looper thread, and the message starts the decode thread off the
     * caller's thread.
     * That is message 0; 1 plays, 2 pauses, and 3 wakes a parked decoder to take a new seek
     * position or to stop.
     */
    @JvmField
    val messageHandler = object : Handler(HandlerThread(System.currentTimeMillis().toString()).apply {
        start()
    }.looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                decodeThread = Thread(this@VideoDecoder)
                decodeThread.start()
            } else if (msg.what == 2) {
                // Takes no lock and sends no notify; the loop sees the phase at its next frame.
                state.phase = PlaybackPhase.WAITING
            } else synchronized(state) {
                if (msg.what == 1) {
                    state.phase = PlaybackPhase.RUNNING
                    // Restarting the clock here paces playback from basePresentationUs, which the
                    // loop set at the paused frame.
                    state.startTimeUs = System.currentTimeMillis() * 1000
                }
                (state as Object).notifyAll()
            }
        }
    }

    init {
        // Must come after messageHandler is built, since initializers run in declaration order.
        messageHandler.sendEmptyMessage(0)
    }

    override fun run() {

        synchronized(state) {
            try {
                // The surface wraps the renderer's texture for this video, which the finally block
                // releases.
                state.surface = Surface(renderer.createInputTexture(state.video))
                state.basePresentationUs = seekPosition
                state.extractor = MediaExtractor()
                state.extractor?.setDataSource(state.video.path)

                val extractor = state.extractor!!
                val numTracks = extractor.trackCount
                // With no video track the index stays -1, the selection fails and the catch block
                // ends decoding.
                var videoTrackIndex = -1
                for (i in 0 until numTracks) {
                    val fmt = extractor.getTrackFormat(i)
                    val mime = fmt.getString(MediaFormat.KEY_MIME)!!
                    if (mime.startsWith("video/")) {
                        videoTrackIndex = i
                        break
                    }
                }

                state.extractor?.selectTrack(videoTrackIndex)
                // Decoding starts at the previous key frame; frames before seekPosition are
                // dropped at the output step.
                state.extractor?.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

                val format = state.extractor!!.getTrackFormat(videoTrackIndex)

                state.codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)

                state.codec?.configure(format, state.surface, null, 0)
                state.codec?.start()

                state.startTimeUs = System.currentTimeMillis() * 1000
                val bufferInfo = MediaCodec.BufferInfo()

                // Time of the last frame, e.g. duration 100 and frameTime 33,333 give 3,299,967.
                var maxExtractorTime = (state.video.duration.toLong() - 1) * state.video.frameTime
                var extractorTime = 0L
                while (!stopped) {

                    // Clamping keeps a seek past the last frame able to produce a frame.
                    if (seekPosition > maxExtractorTime) {
                        seekPosition = maxExtractorTime
                    }
                    // A zero timeout keeps the loop polling output and seeks instead of blocking.
                    val inputIndex = state.codec?.dequeueInputBuffer(0)
                    if (inputIndex != null && inputIndex >= 0) {

                        val inputBuffer = state.codec!!.getInputBuffer(inputIndex)!!
                        val sampleSize = state.extractor!!.readSampleData(inputBuffer, 0)
                        // Samples go in while the extractor has data and, unless playing, only up
                        // to the clip end; otherwise end of stream is queued.
                        if (state.extractor!!.sampleFlags >= 0 && (PlaybackController.instance.isPlaying || state.extractor!!.sampleTime < state.video.cutStart + state.video.cutDuration)) {
                            extractorTime = state.extractor!!.sampleTime
                            state.codec?.queueInputBuffer(inputIndex, 0, sampleSize, extractorTime, state.extractor!!.sampleFlags)
                            state.extractor?.advance()
                        } else {
                            // Pulling the seek position back to the last queued sample lets the
                            // final frame pass the output filter and holds later seeks there.
                            if (seekPosition > extractorTime) {
                                seekPosition = extractorTime
                                maxExtractorTime = extractorTime
                            }

                            state.codec?.queueInputBuffer(inputIndex, 0, 0, state.extractor!!.sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        }
                    }
                    // A seek is taken only while paused and when the last output lies over one
                    // second from the target; flush drops queued buffers so output resumes from
                    // the new key frame.
                    if (seekPending && state.phase == PlaybackPhase.WAITING && abs(bufferInfo.presentationTimeUs - seekPosition) > 1_000_000) {
                        seekPending = false
                        state.basePresentationUs = seekPosition
                        state.extractor?.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                        state.codec?.flush()
                    }
                    var outputIndex = state.codec!!.dequeueOutputBuffer(bufferInfo, 0)

                    while (!stopped && outputIndex >= 0) {

                        renderer.setElementsEnabled(PlaybackController.instance.state == PlayState.Play)

                        // A frame is shown only at end of stream or at and after both cutStart and
                        // seekPosition; earlier frames are released unrendered.
                        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM || bufferInfo.presentationTimeUs >= state.video.cutStart  && bufferInfo.presentationTimeUs >= seekPosition) {
                            renderer.frameReady = true
                            val session = PlaybackController.instance.session
                            if (session != null && session.currentIndex == state.trackIndex) {
                                state.codec?.releaseOutputBuffer(outputIndex, true)
                            } else {
                                state.codec?.releaseOutputBuffer(outputIndex, false)
                            }

                            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                // An end-of-stream buffer carries no new time, so presentation
                                // moves on one frame.
                                state.presentationUs += state.video.frameTime

                            } else {
                                state.presentationUs = bufferInfo.presentationTimeUs
                            }
                            // While playing, the playhead follows the frame the current clip shows.
                            if (session != null && session.currentIndex == state.trackIndex && PlaybackController.instance.state == PlayState.Play) {
                                handler.post { followPlayback(session) }
                            }

                            if (state.phase == PlaybackPhase.WAITING) {
                                // Setting the base makes currentTime equal the paused frame; wait
                                // lets go of the lock until message 1 or 3.
                                state.basePresentationUs = state.presentationUs
                                (state as Object).wait()
                                // Still waiting after a wake means a new seek position, so the
                                // decoder seeks and flushes to decode toward it.
                                if (!stopped && state.phase == PlaybackPhase.WAITING) {
                                    state.extractor?.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                                    state.codec?.flush()
                                }
                            }

                            // Hold the frame until playback time catches up with its presentation time
                            while (!stopped && state.phase == PlaybackPhase.RUNNING && currentTime() > System.currentTimeMillis() * 1000 - state.startTimeUs + state.basePresentationUs) {
                                // E.g. base 4,000,000 and 100 ms elapsed give 4,100,000, so a
                                // frame at 4,133,000 waits about 33 ms.
                                Thread.sleep(1)
                            }

                            // End of the clip reached
                            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM || bufferInfo.presentationTimeUs > state.video.cutStart + state.video.cutDuration) {
                                // At the end while paused, the loop parks until a play or wake
                                // message.
                                if (state.phase != PlaybackPhase.RUNNING) {
                                    (state as Object).wait()
                                } else if (!stopped) {
                                    stopped = true
                                    // Play length of the clip; the listener hears after the
                                    // remaining play time, in ms, and stopped ends the loop.
                                    val endTimeUs = (state.video.cutDuration / state.video.speed).toLong()
                                    val remainingUs = endTimeUs - (System.currentTimeMillis() * 1000 - state.startTimeUs + state.basePresentationUs)
                                    handler.postDelayed({ eventListener.onDecoderFinished(this) }, remainingUs / 1000)
                                }
                            }
                        } else {
                            state.codec?.releaseOutputBuffer(outputIndex, false)
                        }

                        // All ready output is drained before more input is fed.
                        outputIndex = state.codec!!.dequeueOutputBuffer(bufferInfo, 0)
                    }
                }
            } catch (e: Exception) {
                Log.e("Error", "index:${state.trackIndex}  $e  ${state.video.path}")
            } finally {
                // Runs even on failure, so waiters wake and the texture is always released.
                // The codec, the extractor and the surface go first, on failure too.
                state.stop()
                // Set after releasing the codec so the flag holds even after a failure, and
                // notifyAll wakes any thread waiting on the state.
                stopped = true
                (state as Object).notifyAll()
                renderer.releaseInputTexture(state.video)
            }
        }
    }

    /**
     * The clip timeline moves to the shown frame's time and the listeners hear it (TaskRunnable
     * kind 3); with no timeline on screen the listeners hear the time itself.
     */
    private fun followPlayback(session: PlaybackSession) {
        val positionUs = session.playbackPosition()
        val timeline = FrameCache.instance.timeline
        if (timeline != null) {
            timeline.positionUs = positionUs
            TaskRunnable(timeline, 3).run()
        } else {
            // Listeners that are not EditorListener are skipped.
            PlaybackController.listeners.forEach { (it as? EditorListener)?.onPosition(positionUs) }
        }
    }
}
