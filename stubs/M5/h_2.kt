// Stand-in for the stream-handler interface DelegateDispatcher implements (like Flutter's EventChannel.StreamHandler: listen with a sink, detach); no behaviour.
package M5

import io.flutter.plugin.common.EventChannel

interface h_2 {
    fun e(sink: EventChannel.EventSink?)

    fun onDetach()
}
