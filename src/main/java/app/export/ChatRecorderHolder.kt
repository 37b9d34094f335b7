package app.export

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import app.adapter.CallbackAdapter
import app.audio.ExportOptions
import app.audio.OssPlugin
import app.audio.UploadListener
import app.handler.RenderHandler
import app.timeline.AudioSegment
import app.upload.OssUploader
import host.NotifierHost
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The export of a chat video, which VideoSendTask calls VideoExporter2 and the chat audio events
 * call the recorder: the video's picture is copied into a new MP4 at outputPath while its sound,
 * decoded to PCM, is encoded to AAC by the audio processor. When both are written the MP4 (and its
 * cover, when the video names a coverKey) is uploaded and the call answered as the uploads are.
 * A video without sound gets an MP4 of its picture alone.
 */
class ChatRecorderHolder(private val videoPath: String, private val outputPath: String, private val options: ExportOptions) {
    @JvmField
    val callback = CallbackAdapter(this, 0)
    var muxer: MediaMuxer? = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    var audioFormat: MediaFormat? = null
    var audioTrackIndex = -1
    var videoTrackIndex = -1
    var audioFinished = false
    var videoFinished = false
    val audioProcessor: NotifierHost

    init {
        val extractor = MediaExtractor()
        extractor.setDataSource(videoPath)
        val formats = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
        extractor.release()
        videoTrackIndex = muxer!!.addTrack(formats.first { it.getString(MediaFormat.KEY_MIME)!!.startsWith("video/") })
        // A video without sound keeps a segment without PCM: CallbackAdapter's event 0 then sends
        // its picture alone.
        val sound = formats.firstOrNull { it.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/") }
        val soundUs = sound?.getLong(MediaFormat.KEY_DURATION) ?: 0L
        val segment = AudioSegment(AudioType.FILM, videoPath, 0L, 0L, soundUs, 0L, soundUs, 1.0, 1.0)
        if (sound != null) segment.pcmFilePath = RenderHandler.decodePcm(videoPath)
        audioProcessor = NotifierHost(listOf(segment), callback)
    }

    /** Copies the picture samples into the muxer, which runs by now, then tells the callback. */
    fun copyVideo() {
        val extractor = MediaExtractor()
        extractor.setDataSource(videoPath)
        extractor.selectTrack((0 until extractor.trackCount).first { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)!!.startsWith("video/") })
        val buffer = java.nio.ByteBuffer.allocate(1 shl 20)
        val info = android.media.MediaCodec.BufferInfo()
        while (true) {
            info.size = extractor.readSampleData(buffer, 0)
            if (info.size < 0) break
            info.offset = 0
            info.presentationTimeUs = extractor.sampleTime
            info.flags = extractor.sampleFlags
            muxer!!.writeSampleData(videoTrackIndex, buffer, info)
            extractor.advance()
        }
        extractor.release()
        notify(VideoFinishedChannelNotifier(this, null))
    }

    /** Removes the PCM that the sound was decoded to. */
    fun cleanUp() {
        File(audioProcessor.segment.pcmFilePath).delete()
    }

    private fun notify(block: Any) {
        @Suppress("UNCHECKED_CAST")
        GlobalScope.launch(Dispatchers.Main, block = block as suspend CoroutineScope.() -> Unit)
    }

    companion object {
        /** Once picture and sound are both written: closes the MP4, cleans up and uploads. */
        @JvmStatic
        fun tryFinish(recorder: ChatRecorderHolder) {
            if (!recorder.audioFinished || !recorder.videoFinished) return
            recorder.muxer?.stop()
            recorder.muxer?.release()
            recorder.muxer = null
            recorder.notify(ExportCleanupLauncher(recorder, null))
            val options = recorder.options
            val keys = arrayListOf(options.videoKey)
            val paths = arrayListOf(recorder.outputPath)
            val coverKey = options.video["coverKey"] as String?
            if (coverKey != null) {
                val coverPath = recorder.outputPath + ".jpg"
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(recorder.videoPath)
                val frame = retriever.getFrameAtTime(0)
                retriever.release()
                if (frame != null) {
                    OssPlugin.saveJpeg(frame, frame.width, frame.height, coverPath)
                    keys.add(coverKey)
                    paths.add(coverPath)
                }
            }
            OssUploader.lazyHolder.value.uploadFiles(
                options.tokenJson, keys, paths,
                UploadListener(options.plugin, options.chatId, Ref.BooleanRef(), options.result, 1)
            )
        }
    }
}
