// Stand-in name for CameraX's FutureCallback as the shrinker renamed it (MultiHandler's future callback roles).
package app.futures

typealias FutureListener<V> = androidx.camera.core.impl.utils.futures.FutureCallback<V>
