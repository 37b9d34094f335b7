// Stand-in for CameraX's internal surface-closed error Runnable: only the constructor MultiHandler kind 8 calls; no behaviour.
package app.notify

import androidx.camera.core.impl.SessionConfig
import app.cameraimpl.SessionSettings

class SurfaceErrorNotifier(listener: SessionConfig.ErrorListener, settings: SessionSettings) : Runnable {
    override fun run() {}
}
