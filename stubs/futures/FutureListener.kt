// Stand-in name for CameraX's FutureCallback as the shrinker renamed it (talralin CallbackAdapter's capture-session open callback).
package futures

typealias FutureListener<V> = androidx.camera.core.impl.utils.futures.FutureCallback<V>
