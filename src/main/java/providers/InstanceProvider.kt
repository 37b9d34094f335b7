package providers

import app.audio.ChatRecorderHolder
import app.audio.Recorder

/** Makes the recorders' shared state for their lazy holders: kind 5 the spectrum recorder's, else the voice recorder's. */
class InstanceProvider(private val kind: Int) : () -> Any {
    override fun invoke(): Any = if (kind == 5) Recorder() else ChatRecorderHolder()
}
