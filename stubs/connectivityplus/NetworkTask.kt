// Stand-in for connectivity_plus's ConnectivityBroadcastReceiver: only the event sink and connectivity holder TaskRunnable's default kind reads.
package connectivityplus

import io.flutter.plugin.common.EventChannel

class NetworkTask(@JvmField val target: EventChannel.EventSink, @JvmField val environment: Environment) {
    class Environment(@JvmField val connectivityManager: Any?)
}
