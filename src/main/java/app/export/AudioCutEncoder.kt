/*
 * Builds the audio track of an export from the session's timeline segments in two passes, chosen
 * by mode. Mode 0 copies each segment's cut range out of its raw PCM file into a work file, stores
 * that path in the segment's cutPath, then launches ReadyNotifier on the main thread. Any other
 * mode reads those cut files and mixes every segment that overlaps each 100 ms chunk of 16-bit
 * stereo PCM at 8000 Hz. It then feeds the chunks to an AAC encoder, writes the output to the
 * session's muxer and launches CompletionNotifier. The mixing pass depends on the cutPath values
 * the cutting pass sets, and its writes wait until OutputFormatNotifier has started the muxer.
 */
package app.export

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import app.audio.DurationRegistry
import host.NotifierHost as ExportSession
import app.settings.ProjectSettings
import app.storage.StoragePaths
import app.timeline.AudioSegment
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * source is the export session that supplies the segments, muxer, track index and muxer-started
 * flag. A mode of 0 selects cutting, and any other value selects mixing and encoding.
 */
class AudioCutEncoder(val source: ExportSession, val mode: Int) : Runnable {
    override fun run() {
        val session = this.source
        if (mode != 0) {

            // The encoder takes raw PCM in byte buffers and outputs AAC-LC. Its format is set to
            // the 8000 Hz, two-channel layout that the chunks below are mixed in.
            val encoder = MediaCodec.createEncoderByType("audio/mp4a-latm")
            val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 2)
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            format.setInteger("bitrate", 256000)
            format.setInteger("max-input-size", 1280000)
            format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoder.start()
            val totalDuration = DurationRegistry.totalDuration()
            // 8000 Hz * 2 channels * 2 bytes = 3200 bytes per 100 ms
            val totalSize =
                Math.ceil((totalDuration * 3200L).toDouble() / 100000L).toLong()
            // Chunk starts step by 3,200 from 0 up to but not including totalSize. For example, a
            // total of 250,000 µs gives a totalSize of 8,000, so chunks start at 0, 3,200 and
            // 6,400 and the last holds 1,600 bytes.
            val chunkStarts = (0L until totalSize) step 3200L

            // When totalSize is 0 the range is empty. Mixing and the end-of-stream step are then
            // skipped, and control goes straight to releasing the encoder.
            if ((chunkStarts.step > 0L && chunkStarts.first <= chunkStarts.last) || (chunkStarts.step < 0L && chunkStarts.last <= chunkStarts.first)) {

                var chunkStart = chunkStarts.first
                val lastChunkStart = chunkStarts.last
                var count = 0


                while (true) {
                    // Chunks are 3200 bytes (100 ms), and the last one is cut short at
                    // totalSize.
                    var chunkEnd = chunkStart + 3200
                    if (chunkEnd >= totalSize) {
                        chunkEnd = totalSize
                    }
                    // Each chunk's timestamp is its index times 100,000 µs, so chunk 3 is stamped
                    // 300,000.
                    val chunkIndex = count
                    count++
                    val presentationTimeUs = chunkIndex * 100000L
                    val data: MutableList<Map<String, Any?>> = ArrayList()
                    // Every segment is checked against every chunk, and its cut file is reopened
                    // for each chunk it overlaps.
                    val timelineList = source.segments as List<*>
                    for (element in timelineList) {

                        val segment = element as AudioSegment
                        val audioFile = File(segment.cutPath)
                        val segmentStart = segment.start
                        // Converts a timeline start in µs to a byte offset at 32,000 bytes per
                        // second. For example, 1.5 s gives 48,000. The result is lowered to a whole
                        // frame of 4 bytes to keep the left and right samples aligned.
                        val startPosition = (segmentStart / 1E06F * 8000 * 2f * 2f).toInt()
                        val audioStart = (startPosition - startPosition % 4).toLong()
                        // audioEnd is exclusive. The cut file's length in bytes is taken as its
                        // span on the 32,000 bytes per second timeline.
                        val audioEnd = audioStart + audioFile.length()

                        ("audio.start:" + segmentStart).let { Log.e(it, "audioStartIndex:" + audioStart + "  audioEndIndex:" + audioEnd) }

                        // Overlap of this segment with the current chunk [chunkStart, chunkEnd)
                        var trimBaseOffset = 0L
                        var segmentLength = 0L
                        // The four tests cover a segment that ends inside the chunk, one that
                        // starts inside and runs past it, one wholly inside and one that spans the
                        // whole chunk; a later match overrides an earlier one. For example, with a
                        // chunk from 3,200 to 6,400 and a segment from 4,000 to 5,000, only the
                        // third test matches. That gives a length of 1,000, an offset of 0 and a
                        // lead of 800 zero bytes.
                        if (chunkStart in audioStart until audioEnd && audioEnd in chunkStart..chunkEnd) {
                            segmentLength = audioEnd - chunkStart
                            trimBaseOffset = chunkStart - audioStart
                        }
                        if (audioStart in chunkStart until chunkEnd && chunkEnd in audioStart until audioEnd) {
                            segmentLength = chunkEnd - audioStart
                            trimBaseOffset = 0L

                        }
                        if (audioStart in chunkStart until chunkEnd && audioEnd in chunkStart..chunkEnd) {
                            segmentLength = audioEnd - audioStart
                            trimBaseOffset = 0L

                        }
                        if (chunkStart in audioStart until audioEnd && chunkEnd in audioStart until audioEnd) {
                            segmentLength = chunkEnd - chunkStart
                            trimBaseOffset = chunkStart - audioStart
                        }
                        // A segment with no overlap adds nothing. When muteFilm is set in the
                        // current project settings, film audio is still read but mixed at volume
                        // 0.
                        if (segmentLength > 0L) {
                            val volume = if (ProjectSettings.current().muteFilm) {
                                if (segment.audioType === AudioType.FILM) {
                                    0E0
                                } else {
                                    segment.volume.toDouble()
                                }
                            } else {
                                segment.volume.toDouble()
                            }
                            val file = File(segment.cutPath)
                            // Opening with "rw" creates a missing file empty, so its bytes stay
                            // zero and mix in as silence.
                            val buf =
                                RandomAccessFile(file, "rw")
                            buf.skipBytes(trimBaseOffset.toInt())
                            // A segment that starts inside the chunk is mixed from its place there,
                            // after silence.
                            val lead = maxOf(0L, audioStart - chunkStart).toInt()
                            val readBytes = ByteArray(lead + segmentLength.toInt())
                            buf.read(readBytes, lead, segmentLength.toInt())
                            buf.close()
                            data.add(
                                mapOf(
                                    Pair("bytes", readBytes),
                                    Pair("volume", volume)
                                )
                            )
                        }
                    }
                    // Samples start as silence, so a chunk that no segment overlaps is encoded as
                    // zeros.
                    val chunkSize = (chunkEnd - chunkStart).toInt()
                    val pcmData = ByteArray(chunkSize)
                    // Mix every overlapping segment into the chunk as 16-bit little-endian samples
                    for (map in data) {
                        val dataBytes = map["bytes"] as ByteArray
                        val volume = map["volume"] as Double
                        val dataEnd = dataBytes.size
                        var index = 0
                        val lastIndex = dataEnd - 1
                        val step = 2
                        // progression is the last even index in the data, where the final pair
                        // starts. For 5 bytes it is 4, for 4 bytes it is 2, and empty data gives
                        // -1, which skips the walk.
                        val progression =
                            if (lastIndex < index) -1 else lastIndex - (lastIndex - index) % step
                        if (progression >= 0) {
                            while (true) {
                                val nextIndex = index + 1
                                // The walk stops at the first pair that would run past the chunk
                                // or the segment data, so a leftover byte at an odd end is
                                // ignored.
                                if (nextIndex < chunkSize && index < chunkSize && nextIndex < dataBytes.size && index < dataBytes.size) {
                                    val mixedSample =
                                        com.bumptech.glide.MetadataLoaderCallback.pcmSample(pcmData[index], pcmData[nextIndex])
                                    val addedSample =
                                        com.bumptech.glide.MetadataLoaderCallback.pcmSample(dataBytes[index], dataBytes[nextIndex])
                                    // The segment sample, scaled by its volume, is added to what
                                    // is already mixed and clamped to the 16-bit range. For
                                    // example, 30,000 plus 10,000 at volume 1.0 gives 40,000,
                                    // which is stored as 32,767.
                                    val calculateResult = mixedSample + addedSample * volume
                                    val clamped =
                                        if (calculateResult > 32767) {
                                            java.lang.Short.MAX_VALUE
                                        } else if (calculateResult < -32768) {
                                            java.lang.Short.MIN_VALUE
                                        } else {
                                            calculateResult.toInt().toShort()
                                        }
                                    val newSample = clamped.toInt()
                                    // The result is stored back low byte first, the little-endian
                                    // order in which the chunk is read.
                                    val sampleBytes = byteArrayOf(
                                        (newSample and 255).toByte(),
                                        (newSample shr 8 and 255).toByte()
                                    )


                                    pcmData[index] = sampleBytes[0]
                                    pcmData[nextIndex] = sampleBytes[1]
                                    if (index == progression) {
                                        break
                                    }
                                    index += step
                                } else {
                                    break
                                }

                            }
                        }
                    }
                    // Waits until an input buffer is free, so every chunk is encoded.
                    val inputBufferIndex = encoder.dequeueInputBuffer(-1L)
                    if (inputBufferIndex >= 0) {
                        val inputBuffer: java.nio.ByteBuffer? =
                            encoder.getInputBuffer(inputBufferIndex)
                        inputBuffer?.clear()
                        inputBuffer?.put(pcmData)
                        inputBuffer?.limit(chunkSize)
                        // A flag of 0 marks a normal data buffer; end of stream is sent only after
                        // the last chunk.
                        encoder.queueInputBuffer(
                            inputBufferIndex,
                            0,
                            chunkSize,
                            presentationTimeUs,
                            0
                        )
                    }
                    val bufferInfo = MediaCodec.BufferInfo()
                    // The output is polled once per chunk with a 10 µs timeout. Encoded frames can
                    // therefore build up and come out with later chunks or in the final drain.
                    var outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 10L)
                    // For codec config output the size is zeroed, so the limit set below spans no
                    // bytes of it.
                    if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0
                    }
                    // When the encoder reports its output format, OutputFormatNotifier is launched
                    // on the main thread, and this thread sleeps in 100 ms steps until
                    // session.muxerStarted is set. run must be called off the main thread, or the
                    // main-dispatched notifier never runs and the wait never ends.
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        GlobalScope.launch(Dispatchers.Main, block = OutputFormatNotifier(session, encoder, null) as suspend CoroutineScope.() -> Unit)
                        while (!session.muxerStarted) {
                            Log.e("delay", "pcm encode")
                            Thread.sleep(100L)
                        }
                    }
                    // Drains all output that is ready now. Each buffer is written to the session's
                    // muxer under trackIndex when a muxer is set, and is released either way.
                    while (outputIndex >= 0) {
                        val outputBuffer: java.nio.ByteBuffer? =
                            encoder.getOutputBuffer(outputIndex)
                        if (outputBuffer == null || outputBuffer.remaining() != 0) {
                            outputBuffer?.position(bufferInfo.offset)
                            outputBuffer?.limit(bufferInfo.offset + bufferInfo.size)
                            val muxer = session.muxer as MediaMuxer?
                            if (muxer != null) {
                                val trackIndex = session.trackIndex
                                muxer.writeSampleData(
                                    trackIndex,
                                    outputBuffer as java.nio.ByteBuffer,
                                    bufferInfo,
                                )
                            }
                        }
                        encoder.releaseOutputBuffer(outputIndex, false)
                        // An end-of-stream output stops the draining for this chunk.
                        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
                        outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 10L)

                    }
                    // The last start is tested before stepping, so the loop ends after the chunk
                    // at lastChunkStart.
                    if (chunkStart == lastChunkStart) {
                        break
                    }
                    chunkStart += chunkStarts.step
                }
                // The end of stream follows the last chunk, and the output is drained until it
                // comes out, so the frames the encoder still holds reach the muxer too.
                encoder.queueInputBuffer(encoder.dequeueInputBuffer(-1L), 0, 0, count * 100000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                val endInfo = MediaCodec.BufferInfo()
                // Output is polled with a 10 ms timeout until a buffer flagged end of stream has
                // been released. A format change here gets the same wait on the muxer as above.
                while ((endInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    var endIndex = encoder.dequeueOutputBuffer(endInfo, 10000L)
                    if (endIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        GlobalScope.launch(Dispatchers.Main, block = OutputFormatNotifier(session, encoder, null) as suspend CoroutineScope.() -> Unit)
                        while (!session.muxerStarted) {
                            Thread.sleep(100L)
                        }
                    }
                    while (endIndex >= 0) {
                        val outputBuffer = encoder.getOutputBuffer(endIndex)
                        if (outputBuffer != null && outputBuffer.remaining() != 0) {
                            outputBuffer.position(endInfo.offset)
                            outputBuffer.limit(endInfo.offset + endInfo.size)
                            session.muxer?.writeSampleData(session.trackIndex, outputBuffer, endInfo)
                        }
                        encoder.releaseOutputBuffer(endIndex, false)
                        if ((endInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
                        endIndex = encoder.dequeueOutputBuffer(endInfo, 10000L)
                    }
                }

            }
            // The encoder is released whether or not any chunk was encoded, and CompletionNotifier
            // then runs on the main thread.
            encoder.release()
            GlobalScope.launch(Dispatchers.Main, block = CompletionNotifier(session, null) as suspend CoroutineScope.() -> Unit)
        } else {
            // Each segment gets its own output file. A failure on one segment is printed and
            // skipped, which leaves its cutPath unchanged while the other segments are still cut.
            val timelineList = source.segments as List<*>
            val size = timelineList.size
            for (i in 0 until size) {
                val segment = timelineList[i] as AudioSegment
                val tag = "index:" + i
                val cutDuration = segment.cutDuration
                Log.e(tag, "start:" + segment.start + " cutDuration:" + cutDuration + " volume:" + segment.volume)
                try {
                    // The name joins the work directory, the index and MetadataLoaderCallback.md5
                    // of the source path.
                    val cutPath = StoragePaths.workDir + "/cutpcm" + i + com.bumptech.glide.MetadataLoaderCallback.md5(segment.pcmFilePath)
                    // An existing file is deleted first because opening with "rw" does not
                    // truncate, so old bytes past the new cut would otherwise remain.
                    if (File(cutPath).exists()) {
                        File(cutPath).delete()
                    }
                    val out = RandomAccessFile(File(cutPath), "rw")
                    val sourceFile = File(segment.pcmFilePath)
                    val input = RandomAccessFile(sourceFile, "rw")
                    // Both files are closed however the cut ends, by an error too.
                    try {
                        // Byte offsets are kept even so 16-bit samples stay aligned
                        var cutSize = (cutDuration.toFloat() / segment.duration * sourceFile.length()).toLong()
                        // For example, a cutDuration of 3 with a duration of 10 over a
                        // 1,000,000-byte file gives 300,000 bytes. An odd result such as 300,001
                        // is lowered to 300,000.
                        if (cutSize % 2 != 0L) {
                            cutSize -= 1L
                        }
                        // The start offset uses the same time fraction. For example, cutStart 2 of
                        // duration 10 over a 1,000,000-byte file skips 200,000 bytes.
                        // It is lowered to a whole frame of 4 bytes, so the cut starts on the left
                        // channel's sample.
                        var skipSize = (segment.cutStart.toFloat() / segment.duration * sourceFile.length()).toLong()
                        if (skipSize % 4 != 0L) {
                            skipSize -= skipSize % 4
                        }
                        // A negative skip, which comes from a negative cutStart, leaves the read
                        // at the file's start.
                        if (skipSize >= 0L) {
                            input.skipBytes(skipSize.toInt())
                        }
                        Log.e("audio.start:" + segment.start, "audio.cutDuration:" + cutDuration)
                        Log.e("skipSize:" + skipSize, "cutSize:" + cutSize)
                        val buffer = ByteArray(1024)
                        var total = 0
                        // Copies in 1,024-byte reads. The read that reaches cutSize writes only
                        // the bytes still missing, so exactly cutSize bytes are written when the
                        // source is long enough, and fewer when it ends first. A cutSize of 0
                        // writes nothing.
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) {
                                break
                            }
                            val next = read + total
                            if (next >= cutSize) {
                                out.write(buffer, 0, (cutSize - total).toInt())
                                break
                            }
                            out.write(buffer, 0, read)
                            total = next
                        }
                        Log.e("totalSize", total.toString())
                        Log.e("writeFile.size", out.length().toString())
                    } finally {
                        input.close()
                        out.close()
                    }
                    (timelineList[i] as AudioSegment).cutPath = cutPath
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // ReadyNotifier is launched on the main thread once every segment has been tried,
            // whether or not each cut succeeded.
            GlobalScope.launch(Dispatchers.Main, block = ReadyNotifier(session, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
