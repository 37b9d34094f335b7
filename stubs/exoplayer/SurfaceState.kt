// Stand-in for ExoPlayer's SphericalGLSurfaceView private surface state: only the fields TaskRunnable kind 1 reads and clears.
package exoplayer

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.concurrent.CopyOnWriteArrayList

class SurfaceState {
    @JvmField
    var surface: Surface? = null

    @JvmField
    var texture: SurfaceTexture? = null

    @JvmField
    val listeners: Any = CopyOnWriteArrayList<Any?>()
}
