// Stand-in for the holder whose future TaggedDispatcher.apply returns (CameraX future chain): only that field; no behaviour.
package camerax

import com.google.common.util.concurrent.ListenableFuture

class TaskHolder(val pending: ListenableFuture<Any?>)
