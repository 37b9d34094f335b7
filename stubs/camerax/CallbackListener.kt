// Stand-in for CameraX's Futures.CallbackListener (kind 0), as TaggedDispatcher.attach builds it; no behaviour.
package camerax

import com.google.common.util.concurrent.ListenableFuture

class CallbackListener(kind: Int, future: ListenableFuture<*>, callback: CompleterCallback) : Runnable {
    override fun run() {
    }
}
