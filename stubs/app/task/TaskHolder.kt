// Stand-in for the holder whose future TaggedDispatcher.apply returns (CameraX future chain): only that field; no behaviour.
package app.task

import app.pending.PendingResult

class TaskHolder(val pending: PendingResult<*>)
