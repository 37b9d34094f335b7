package channel

import io.flutter.plugin.common.EventChannel

/** Told when Dart starts and stops listening to an event stream, with the sink to send on. */
interface SinkListener {
    fun onAttach(sink: EventChannel.EventSink?)

    fun onDetach()
}
