// Stand-in for CameraX's internal CameraCaptureSessionCompat base implementation (before API 28): only the constructor MultiHandler's kind 11
// constructor calls with the session and an executor; no behaviour.
package camerax

import android.hardware.camera2.CameraCaptureSession
import androidxcore.HandlerExecutor

class BaseCaptureSession(session: CameraCaptureSession, executor: HandlerExecutor)
