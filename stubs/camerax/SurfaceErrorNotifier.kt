// Stand-in for CameraX's internal surface-closed error Runnable: only the constructor MultiHandler kind 8 calls; no behaviour.
package camerax

import androidx.camera.core.impl.SessionConfig

class SurfaceErrorNotifier(listener: SessionConfig.ErrorListener, settings: SessionSettings) : Runnable {
    override fun run() {}
}
