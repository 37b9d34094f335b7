package app.audio

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AmrDecodeTask(
    val amrFilePath: String,
    val pcmFilePath: String,
    val owner: MethodChannel.Result,
) {
    operator fun invoke(): Job {
        // Forces creation of the shared manager, with its thread and registrations, before
        // decoding.
        PcmTrackManager.instance
        val samples = ArrayList<Any>()
        // Reports the collected samples on the main thread
        return GlobalScope.launch(Dispatchers.Main) {
            owner.success(samples)
        }
    }
}
