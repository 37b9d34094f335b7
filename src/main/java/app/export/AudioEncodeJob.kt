/*
 * Encodes one audio segment's raw PCM into AAC, 100 ms at a time, and writes the encoded frames to
 * the muxer held by exportState. run() starts an 8 kHz stereo AAC-LC encoder. For each 3200-byte
 * chunk of the segment's cut length, it reads the part of the PCM file that overlaps the chunk and
 * mixes it at the segment's volume into a silent buffer. It then queues that buffer with a time of
 * chunk index × 100 ms and drains any ready output through drainOutput. When the encoder first
 * reports its output format, the encoder is handed to exportState.onOutputFormatChanged on the
 * main thread, and the job waits for exportState.muxerReady before samples are written. After the
 * last chunk it sends end of stream, drains up to it, releases the encoder and sets
 * exportState.done on the main thread.
 */
package app.export

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import host.NotifierHost as AudioMixer
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioEncodeJob(private val exportState:AudioMixer) : suspend (CoroutineScope) -> Unit {
    /**
     * The completion argument is not kept; the object is built as with exportState alone.
     */
    constructor(exportState: AudioMixer, completion: Any?) : this(exportState)

    /**
     * The scope is not used, and the Job that run returns is not passed on.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    /**
     * Suspends only in delay while muxerReady is false; the codec calls in between block the
     * thread, dequeueInputBuffer(-1) without a time limit.
     */
    suspend fun run(): Job {
        val audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        // The chunk math below assumes this layout: 8000 frames × 2 channels × 2 bytes gives 32000
        // bytes per second, 3200 per 100 ms.
        val audioFormat =
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000,2);
        audioFormat.setInteger(
            MediaFormat.KEY_AAC_PROFILE,
            MediaCodecInfo.CodecProfileLevel.AACObjectLC
        );
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE,256000);
        // Each queued chunk is at most 3200 bytes, well under this input size.
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,1280000);
        audioFormat.setInteger(
            MediaFormat.KEY_BITRATE_MODE,
            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ
        );
        audioEncoder.configure(
            audioFormat,
            null,
            null,
            MediaCodec.CONFIGURE_FLAG_ENCODE
        )
        audioEncoder.start();

        // The encoder is released however the loop ends, by an error or a cancel too.
        try {
            val chunkSize = 3200L // bytes of 8 kHz 16-bit stereo PCM per 100 ms
            val chunkTimeUs = 100000L
            // The segment's cut length in PCM bytes, cutDuration in µs × 3200 / 100000 rounded up;
            // e.g. 2,500,000 µs gives 80000 bytes, 25 chunks.
            val totalSize = (Math.ceil((exportState.segment.cutDuration * chunkSize).toDouble() / chunkTimeUs)).toLong()
            var chunkIndex = 0
            // start takes the byte offsets 0, 3200, 6400 and so on below totalSize; e.g. totalSize
            // 8000 gives chunks 0–3200, 3200–6400 and a short last chunk 6400–8000.
            for (start in 0 until totalSize step chunkSize) {
                var  end = start+chunkSize
                if (end >= totalSize) {
                    end = totalSize
                }

                // The time comes from the chunk count, so each chunk starts 100 ms after the one
                // before it.
                val timeUs = chunkIndex * chunkTimeUs
                val inputs =
                    mutableListOf<Map<String, Any?>>()

                val pcmFilePath = exportState.segment.pcmFilePath;
                val inputFile = File(pcmFilePath)

                // segment.start is in µs: 500,000 µs × 8000 / 1e6 gives 4000 frames, and × 2
                // channels × 2 bytes gives output byte 16000.
                val pcmStart = exportState.segment.start / 1000000f * 8000;
                var pcmStartSize = (pcmStart*2*2).toInt()
                // Rounds the offset down to a whole frame, so reads begin on the left channel's
                // sample.
                if(pcmStartSize%4!=0) {
                    pcmStartSize-=pcmStartSize%4;
                }
                val pcmStartOffset = pcmStartSize.toLong()
                // The file's bytes fill output offsets from pcmStartOffset up to, not including,
                // pcmStartOffset plus the file length.
                val pcmEndOffset = inputFile.length() + pcmStartOffset
                var skip = 0L;
                var length = 0L;
                // Case: the chunk starts inside the file and the file ends before the chunk does, or with it.
                if (pcmStartOffset<=start&&start<pcmEndOffset&&start<=pcmEndOffset&&pcmEndOffset<=end) {
                    skip = start - pcmStartOffset
                    length = pcmEndOffset - start
                }

                // Case: the file starts inside the chunk and runs past its end, so only end −
                // pcmStartOffset bytes fit.
                if(start<=pcmStartOffset&&pcmStartOffset<end&&pcmStartOffset<=end&&end<pcmEndOffset) {
                    length = end-pcmStartOffset
                    skip=0
                }

                // Case: the whole file lies inside the chunk.
                if(start<=pcmStartOffset&&pcmStartOffset<end&&start<=pcmEndOffset&&pcmEndOffset<=end) {
                    length = pcmEndOffset-pcmStartOffset
                    skip=0
                }

                // Case: the chunk lies wholly inside the file; e.g. pcmStartOffset 16000 and chunk
                // 19200–22400 give skip 3200 and length 3200.
                if(pcmStartOffset<=start&&start<pcmEndOffset&&pcmStartOffset<=end&&end<pcmEndOffset) {
                    skip = start-pcmStartOffset
                    length = end-start
                }
                // With no overlap, length stays 0, and the chunk is encoded as the zeroed, silent
                // fusionBuffer.
                if (length>0) {
                    // A file that starts inside the chunk is mixed from its place there, after
                    // silence.
                    val lead = maxOf(0L, pcmStartOffset - start).toInt()
                    // e.g. pcmStartOffset 16000 in chunk 14400–17600 gives lead 1600 and length
                    // 1600, so the file's first byte lands at byte 1600 of the chunk.
                    val bytes = ByteArray(lead + length.toInt())
                    val rand = RandomAccessFile(inputFile, "rw")
                    rand.skipBytes(skip.toInt())
                    rand.read(bytes, lead, length.toInt())
                    rand.close()

                    inputs.add(mapOf("bytes" to bytes, "volume" to exportState.segment.volume));
                }

                // Always exactly the chunk's length and zero-filled, so parts no file covers stay
                // silent.
                val targetLen = (end - start).toInt();
                val fusionBuffer = ByteArray(targetLen);

                for (input in inputs) {
                    val fileBytes  = input["bytes"] as ByteArray;

                    // Must be a Double, or this cast throws; each sample is multiplied by it.
                    val fileVolume  = input["volume"] as Double;

                    for (index in 0 until fileBytes.size step 2) {
                        // Stops at the end of the shorter of the chunk and the input, so neither
                        // array is read past its end.
                        if((index+1)>=targetLen||index>=targetLen||(index+1)>=fileBytes.size||index>=fileBytes.size){
                            break;
                        }

                        // 小端
                        var baseSample = (fusionBuffer[index].toInt() and 0xFF) or (fusionBuffer[index+1].toInt() shl 8)
                        // The low byte is masked to 0–255 and the high byte keeps its sign, so
                        // bytes 0x18, 0xFC decode to −1000.
                        val inputSample = (fileBytes[index].toInt() and 0xFF) or (fileBytes[index+1].toInt() shl 8)
                        // e.g. base 30000 plus input 10000 at volume 1.0 gives 40000, which the
                        // checks below clamp to 32767.
                        var fusionResult = baseSample + (inputSample*fileVolume)
                        // The cast wraps sums outside the 16-bit range; the checks below replace
                        // those with the nearest limit.
                        var fusionPcm:Short = fusionResult.toInt().toShort();
                        if(fusionResult>32767){
                            fusionPcm = 32767;
                        } else if(fusionResult<-32768){
                            fusionPcm = -32768;
                        }

                        // 小端
                        val pcmBuffer = ByteArray(2)
                        pcmBuffer[0] = (fusionPcm.toInt() and 0xFF).toByte()
                        pcmBuffer[1] = ((fusionPcm.toInt() shr 8) and 0xFF).toByte()

                        // Written back into fusionBuffer so that a further input adds onto this
                        // sum.
                        fusionBuffer[index]=pcmBuffer[0];
                        fusionBuffer[index+1]=pcmBuffer[1];
                    }
                }

                // Waits until an input buffer is free, so every chunk's bytes are queued.
                val queueInputBufferIndex = audioEncoder.dequeueInputBuffer(-1)
                if (queueInputBufferIndex >= 0) {
                    val inputBuffer=  audioEncoder.getInputBuffer(queueInputBufferIndex);
                    inputBuffer?.clear()
                    inputBuffer?.put(fusionBuffer)
                    inputBuffer?.limit(fusionBuffer.size);
                    audioEncoder.queueInputBuffer(queueInputBufferIndex,  0, fusionBuffer.size, timeUs, 0)
                }

                val bufferInfo = MediaCodec.BufferInfo()
                // Waits at most 10 µs, so this call only collects output that is already done; the
                // rest is taken after later chunks or in the end-of-stream loop.
                var outputBufferIndex = audioEncoder.dequeueOutputBuffer(
                    bufferInfo,10
                )

                // Codec config data in the buffer just dequeued gets size 0, so none of its bytes
                // are written as a sample.
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    // The muxer setup runs on the main thread while this coroutine waits below;
                    // the encoder stays started meanwhile.
                    GlobalScope.launch(Dispatchers.Main) {
                        exportState.onOutputFormatChanged(audioEncoder)
                    }

                    // poll until the mixer is ready to take samples
                    while (!exportState.muxerReady) {
                        Log.e("delay","pcm encode")

                        delay(100);
                    }
                }

                // After a format change, or when no output is ready, the index is negative and
                // drainOutput writes nothing.
                drainOutput(exportState, audioEncoder, outputBufferIndex, bufferInfo)

                chunkIndex++
            }
            // The end of stream follows the last chunk, and the output is drained until it comes
            // out, so the frames the encoder still holds reach the muxer too.
            audioEncoder.queueInputBuffer(audioEncoder.dequeueInputBuffer(-1), 0, 0, chunkIndex * chunkTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            // Starts with flags 0, so the loop runs at least once and ends only when a dequeued
            // buffer carries the end-of-stream flag.
            val endInfo = MediaCodec.BufferInfo()
            while ((endInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                // Each poll waits up to 10 ms; a negative index passes through drainOutput without
                // effect.
                val endIndex = audioEncoder.dequeueOutputBuffer(endInfo, 10000)
                if (endIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    GlobalScope.launch(Dispatchers.Main) {
                        exportState.onOutputFormatChanged(audioEncoder)
                    }
                    while (!exportState.muxerReady) {
                        delay(100);
                    }
                }
                drainOutput(exportState, audioEncoder, endIndex, endInfo)
            }
        } finally {
            audioEncoder.release();
        }


        // done is set only after the encoder is released, in a main-thread job the caller can
        // join.
        return GlobalScope.launch(Dispatchers.Main) {
            finishAudio(exportState)
        }
    }

    /**
     * Writes the buffer at outputIndex and each one after it to exportState.trackIndex, then gives
     * it back to the encoder. It keeps polling with 10 µs waits until none is ready or a buffer
     * carries end of stream. bufferInfo is refilled by each dequeue, and run's end loop reads its
     * flags afterwards.
     */
    private fun drainOutput(exportState: AudioMixer, encoder: MediaCodec, outputIndex: Int, bufferInfo: MediaCodec.BufferInfo) {
        var idx = outputIndex
        while (idx >= 0) {
            val buf = encoder.getOutputBuffer(idx)
            if (buf == null || buf.remaining() != 0) {
                // Narrows the buffer to offset..offset+size, the encoded bytes of this sample.
                buf?.position(bufferInfo.offset);
                buf?.limit( bufferInfo.offset + bufferInfo.size);
                Log.e("muxer","writeSampleData audio")
                // Nothing is written while exportState.muxer is null.
                exportState.muxer?.writeSampleData(  exportState.trackIndex,buf!!, bufferInfo)
            }
            encoder.releaseOutputBuffer(idx, false)
            if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break
            }
            idx = encoder.dequeueOutputBuffer(bufferInfo, 10)
        }
    }

    private fun finishAudio(exportState: AudioMixer) {
        exportState.done=  true;
    }
}
