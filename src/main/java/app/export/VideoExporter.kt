/*
 * Prepares a video export: it collects the audio segments for an AudioMixer and starts an AVC
 * encoder whose input surface a VideoFilterRenderer draws into. The constructor turns clips that
 * have an audio track, music elements and recorded elements into AudioSegments that point at PCM
 * files. Frames reaching the encoder are taken out by composeFrame through drainEncoder. The first
 * output format change creates the MPEG-4 muxer, adds the audio track and then the video track,
 * starts the muxer and signals the completion adapter on the main thread. Progress reaches a
 * ListenerBroadcaster block after two main-thread dispatches.
 */
package app.export

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import app.audio.ElementStore
import app.audio.PcmTrackManager
import app.audio.PlaybackController
import host.NotifierHost as AudioMixer
import com.talralin.flutterlocalnotifications.CallbackAdapter
import android.media.MediaCodec.BufferInfo
import kotlinx.coroutines.CoroutineScope
import app.render.VideoFilterRenderer
import app.timeline.AudioSegment
import app.timeline.ElementType
import app.timeline.Video
import java.io.File
import java.io.IOException
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoExporter @Throws(IOException::class) constructor(
    private val videos: ArrayList<Video>,
    private val outputPath: String?,
    fastStartVideoPath: String?,
    exportCoverPath: String?
) {
    val audioMixer: AudioMixer
    private val videoEncoder: MediaCodec
    private val glRenderer: VideoFilterRenderer
    /**
     * Passed to the AudioMixer as its completion, and used by startMuxer for merge event 4.
     */
    val completion = CallbackAdapter(this, 13)
    // The merge step's state: the clips are its segments, decoded one after another.
    var audioFinished = false
    var videoFinished = false
    var segmentIndex = 0
    /**
     * segments and clips are both views of videos, and clipIndex reads segmentIndex; none of them
     * holds state of its own.
     */
    val segments: List<Video> get() = videos
    val clips: List<Video> get() = videos
    val clipIndex: Int get() = segmentIndex
    // Where the next decoded clip starts in the output, in µs.
    var outputTimeUs = 0L
    /**
     * Read-only aliases of the encoder and renderer built in init.
     */
    val renderer: VideoFilterRenderer get() = glRenderer
    val frameInput: MediaCodec get() = videoEncoder
    /**
     * Null until drainEncoder sees the encoder's first output format.
     */
    var muxer: MediaMuxer? = null
    var audioFormat: MediaFormat? = null
    var videoFormat: MediaFormat? = null
    /**
     * Both stay −1 until the muxer is created; audio is added first, video second.
     */
    var audioTrackIndex = -1
    var videoTrackIndex = -1
    var muxerStarted = false
    var finished = false
    var startTimeUs: Long = 0L
    var lastIndex = 0

    init {
        val manager = PcmTrackManager.instance
        val audioSegments = ArrayList<AudioSegment>()

        // The audio sources come from the clips and ElementStore. Blank videos and videos with
        // no audio track add no segment.
        for (video in videos) {
            if (video.isBlank) continue
            val videoPath = video.path

            val extractor = MediaExtractor()
            var audioTrackIndex = -1
            // The extractor is released even when the file can't be read.
            try {
                extractor.setDataSource(videoPath)
                val numTracks = extractor.trackCount

                for (i in 0 until numTracks) {
                    val format = extractor.getTrackFormat(i)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    // Only the first audio track is looked for; its index serves only as the
                    // has-audio check below.
                    if (mime!!.startsWith("audio/")) {
                        audioTrackIndex = i
                        break
                    }
                }
            } finally {
                extractor.release()
            }

            if (audioTrackIndex < 0) continue

            // Clips pass their own min and max times here; music and recordings below pass
            // cutStart and cutDuration in those two places.
            val videoSegment = AudioSegment(
                AudioType.FILM,
                video.path,
                video.position,
                video.cutStart,
                video.cutDuration,
                video.minTime,
                video.maxTime,
                video.volume.toDouble(),
                video.speed.toDouble()
            )
            // Every video with audio needs a PCM path under its own path in the manager's cache,
            // or this throws.
            videoSegment.pcmFilePath = manager.cache[video.path]!!
            audioSegments.add(videoSegment)
        }
        // Elements of any type other than Music and Audio add no segment.
        for (element in ElementStore.audioElements) {
            if (element.type === ElementType.Music) {
                val audioSegment = AudioSegment(
                    AudioType.MUSIC,
                    element.audioPath,
                    element.getStart(),
                    element.cutStart,
                    element.cutDuration,
                    element.cutStart,
                    element.cutDuration,
                    element.volume,
                    element.speed
                )
                audioSegment.pcmFilePath = manager.cache[element.audioPath]!!
                audioSegments.add(audioSegment)
            }

            if (element.type === ElementType.Audio) {
                // Recordings have no source path: the PCM path comes from audioName, and the
                // segment's audioName holds audioTime as text.
                val audioSegment = AudioSegment(
                    AudioType.RECORD,
                    "",
                    element.getStart(),
                    element.cutStart,
                    element.cutDuration,
                    element.cutStart,
                    element.cutDuration,
                    element.volume,
                    element.speed
                )
                audioSegment.pcmFilePath = element.audioName
                audioSegment.audioName = element.audioTime.toString()
                audioSegments.add(audioSegment)
            }
        }
        // The mixer gets completion, the same adapter that startMuxer signals.
        audioMixer = AudioMixer(audioSegments, completion)
        val size = PlaybackController.defaultSize()
        val encoder = MediaCodec.createEncoderByType("video/avc")
        val format = MediaFormat.createVideoFormat("video/avc", size.width, size.height)
        // The bit rate is width × height × 5 per second; 1280×720 gives 4,608,000 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, size.width * size.height * 5)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        // One key frame per second at the 30 fps set above.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        // The input surface must be created after configure and before start; frames then reach
        // the encoder only through the renderer drawing on it.
        val surface = encoder.createInputSurface()
        encoder.start()
        val renderer = VideoFilterRenderer(surface, size, false, true, true, false, true, true)
        videoEncoder = encoder
        glRenderer = renderer
    }

    @Throws(IOException::class)
    fun drainEncoder(encoder: MediaCodec) {
        val bufferInfo = MediaCodec.BufferInfo()
        // Waits up to 10 ms for the first output buffer.
        var idx = encoder.dequeueOutputBuffer(bufferInfo, 10000)
        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0
        }

        // Only the first format change sets up the muxer, since videoFormat is set afterwards. The
        // change comes back as a negative index, so this call writes no frame.
        if (idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && videoFormat == null) {
            this.videoFormat = encoder.outputFormat

            // Any file already at outputPath is removed before the muxer writes there.
            if(File(outputPath).exists()) {
                File(outputPath).delete()
            }
            this.muxer = MediaMuxer(outputPath!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            // Both tracks must be added before start. audioFormat must already be set, or this
            // throws.
            audioTrackIndex = muxer!!.addTrack(audioFormat!!)
            videoTrackIndex = muxer?.addTrack(videoFormat!!)!!

            muxer?.start()

            // Signals the completion adapter, on the main thread, that the muxer has started.
            GlobalScope.launch(Dispatchers.Main) {
                startMuxer(this@VideoExporter)
            }
        }

        // Writes every buffer that comes out within 10 ms of the one before it to the video track,
        // and stops at the first negative index.
        while (idx >= 0) {
            val buf = encoder.getOutputBuffer(idx)
            if (buf == null || buf.remaining() != 0) {
                buf?.position(bufferInfo.offset)
                buf?.limit(bufferInfo.offset + bufferInfo.size)
                muxer?.writeSampleData(videoTrackIndex, buf!!, bufferInfo)
            }
            encoder.releaseOutputBuffer(idx, true)
            idx = encoder.dequeueOutputBuffer(bufferInfo, 10000)
        }
    }

    /** A frame was drawn into the encoder: its output goes to the muxer. */
    fun composeFrame(encoder: MediaCodec) {
        drainEncoder(encoder)
    }

    fun updateProgress(progress: Int) {
        reportProgress(this, progress)
    }

    companion object {
        @JvmStatic
        fun reportProgress(exporter: VideoExporter, progress: Int) {
            // The progress is sent with an empty message.
            GlobalScope.launch(Dispatchers.Main) {
                notifyProgress(progress, "");
            }
        }
    }

}

/** The muxer runs: the merge step hands it to the mixer (event 4). */
fun startMuxer(exporter: VideoExporter) {
    exporter.completion.handleMergeEvent(4, null)
}

/** Tells the editor's listeners how far the export is. */
fun notifyProgress(progress: Int, message: String) {
    // ListenerBroadcaster, built from the progress, the message and null, runs as the coroutine
    // block; called from reportProgress, this is the second dispatch to the main thread.
    @Suppress("UNCHECKED_CAST")
    GlobalScope.launch(Dispatchers.Main, block = ListenerBroadcaster(progress, message, null) as suspend CoroutineScope.() -> Unit)
}
