// Stand-in for the CameraX FutureCallback that completes a CallbackToFutureAdapter completer, as TaggedDispatcher.attach builds it; no behaviour.
package camerax

import androidx.concurrent.futures.CallbackToFutureAdapter

class CompleterCallback(completer: CallbackToFutureAdapter.Completer<Any?>)
