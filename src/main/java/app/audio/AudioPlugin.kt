package app.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import app.task.TaskRunner
import com.talralin.flutterlocalnotifications.SpectrumRecordListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The voice recorder's channels: `axisera.tech/audio` for the calls and `axisera.tech/audio/audio_event`
 * for the events ({volume, recordTime} while recording, {playEnd} and {fft} from the editor's audio
 * preview), which go to every plugin in PcmTrackManager.eventChannels.
 */
class AudioPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private var channel: MethodChannel? = null
    private var eventChannel: EventChannel? = null
    private val item = ItemWrapper(this)

    @JvmField
    var eventSink: EventChannel.EventSink? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "axisera.tech/audio").also { it.setMethodCallHandler(this) }
        eventChannel = EventChannel(binding.binaryMessenger, "axisera.tech/audio/audio_event").also { it.setStreamHandler(this) }
        PcmTrackManager.eventChannels.add(item)
        ChatRecorderHolder.onVolumeChanged = { volume, recordTime ->
            GlobalScope.launch(Dispatchers.Main) {
                (NotifyProgressCoroutine(volume, recordTime, null) as suspend CoroutineScope.() -> Unit)(this)
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        PcmTrackManager.eventChannels.remove(item)
        channel!!.setMethodCallHandler(null)
        eventChannel!!.setStreamHandler(null)
        channel = null
        eventChannel = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // Voice: 16 kHz mono 16-bit PCM into path; answers at once, then {volume, recordTime} events.
            "startRecord" -> {
                val path = call.argument<String>("path")!!
                val holder = ChatRecorderHolder.lazyInstance.value as ChatRecorderHolder
                val bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                holder.recorder = AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
                holder.recorder.startRecording()
                holder.isRecording = true
                Thread(TaskRunner(18, holder, path)).start()
                result.success(true)
            }
            // Spectrum: 8 kHz stereo 16-bit PCM into path; answers true once stopped and the spectra are stored.
            "startSpectrumRecord" -> {
                val path = call.argument<String>("path")!!
                val recorder = Recorder.lazyDelegate.value as Recorder
                val bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT)
                recorder.recorder = AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
                recorder.recorder.startRecording()
                recorder.recording = true
                recorder.listener = SpectrumRecordListener(result)
                Thread(TaskRunner(recorder, File(path).name, path)).start()
            }
            // Stops either recording; keepFile false (cancel) deletes path. Answers true.
            "stopRecord" -> {
                val path = call.argument<String>("path")!!
                val keepFile = call.argument<Boolean>("keepFile")!!
                (Recorder.lazyDelegate.value as Recorder).recording = false
                GlobalScope.launch(Dispatchers.Main) {
                    (StopRecordingLauncher(keepFile, path, result, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            // Copies path into Music/<Recorder>/ through MediaStore; answers the new file's path, or "".
            "exportAudio" -> {
                val path = call.argument<String>("path")!!
                GlobalScope.launch(Dispatchers.Main) {
                    (ExportAudioLauncher(result, path, null) as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            // {size, duration (µs), channelCount, sampleRate, bitsPerSample, bytesPerSample} of a PCM file
            // recorded at sampleRate 8000 or 16000.
            "pcmInfo" -> {
                val path = call.argument<String>("path")!!
                val probe = if (call.argument<Int>("sampleRate") == 8000) Probe8kJob(path, call.method, result, null)
                    else Probe16kJob(path, call.method, result, null)
                GlobalScope.launch(Dispatchers.Main) {
                    (probe as suspend CoroutineScope.() -> Unit)(this)
                }
            }
            // Decodes amrPath to PCM at pcmPath; answers a list.
            "decodeAmr" -> {
                val amrPath = call.argument<String>("amrPath")!!
                val pcmPath = call.argument<String>("pcmPath")!!
                GlobalScope.launch(Dispatchers.IO) { AmrDecodeTask(amrPath, pcmPath, result)() }
            }
            else -> result.notImplemented()
        }
    }
}
