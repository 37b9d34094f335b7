/*
 * Decodes an AMR file to raw PCM on disk, then answers a Flutter method call. invoke runs decode
 * synchronously on the calling thread. There, a MediaExtractor feeds the first track's samples to
 * a MediaCodec decoder, and each output buffer is appended to the PCM file. The reply is posted to
 * the main thread only after decode returns or throws.
 */
package app.audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import io.flutter.plugin.common.MethodChannel
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AmrDecodeTask(
    val amrFilePath: String,
    val pcmFilePath: String,
    val result: MethodChannel.Result,
) {
    operator fun invoke(): Job {
        // Reading the instance builds the manager on first use, which starts its handler thread
        // and registers it with the other registries.
        PcmTrackManager.instance
        val samples = ArrayList<Any>()
        // A file that can't be decoded (missing, or no track or decoder) still gets its answer.
        try { decode() } catch (e: Exception) { e.printStackTrace() }
        // Reports the collected samples on the main thread
        return GlobalScope.launch(Dispatchers.Main) {
            result.success(samples)
        }
    }

    /** Decodes the AMR file's first track with the platform decoder and writes its PCM to pcmFilePath. */
    private fun decode() {
        val extractor = MediaExtractor()
        extractor.setDataSource(amrFilePath)
        val format = extractor.getTrackFormat(0)
        extractor.selectTrack(0)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, null, null, 0)
        codec.start()
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        FileOutputStream(pcmFilePath).use { output ->
            while (true) {
                if (!inputDone) {
                    // Waits up to 10 ms, since the timeout is in microseconds. A negative index
                    // means no input buffer is free yet, so the loop just drains output and tries
                    // again.
                    val inputIndex = codec.dequeueInputBuffer(10_000)
                    if (inputIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inputIndex)!!, 0)
                        // A negative size means the extractor has no samples left, so an empty
                        // buffer carries the end-of-stream flag instead of data.
                        if (size < 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outputIndex = codec.dequeueOutputBuffer(info, 10_000)
                // Negative indices, such as try-again or format-changed, are passed over. The loop
                // ends only when a buffer flagged end-of-stream comes out, and that buffer's bytes
                // are still written first.
                if (outputIndex >= 0) {
                    val pcm = ByteArray(info.size)
                    codec.getOutputBuffer(outputIndex)!!.get(pcm)
                    output.write(pcm)
                    codec.releaseOutputBuffer(outputIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        }
        codec.stop()
        codec.release()
        extractor.release()
    }
}
