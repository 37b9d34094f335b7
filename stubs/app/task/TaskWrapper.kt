// Stand-in for the CameraX FutureCallback that completes a CallbackToFutureAdapter completer, as TaggedDispatcher.attach builds it; no behaviour.
package app.task

import androidx.concurrent.futures.CallbackToFutureAdapter

class TaskWrapper(completer: CallbackToFutureAdapter.Completer<Any?>)
