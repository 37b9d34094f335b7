// Stand-in for CameraX's Futures.CallbackListener (kind 0), as TaggedDispatcher.attach builds it; no behaviour.
package app.future

import app.pending.PendingResult
import app.task.TaskWrapper

class TaskRunnable(kind: Int, future: PendingResult<*>, callback: TaskWrapper) : Runnable {
    override fun run() {
    }
}
