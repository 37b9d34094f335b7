// Stand-in for CameraX's Futures.CallbackListener (kind 0), as TaggedDispatcher.attach builds it; no behaviour.
package app.future

import com.google.common.util.concurrent.ListenableFuture
import app.task.TaskWrapper

class TaskRunnable(kind: Int, future: ListenableFuture<*>, callback: TaskWrapper) : Runnable {
    override fun run() {
    }
}
