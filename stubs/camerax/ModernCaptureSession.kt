// Stand-in for CameraX's internal CameraCaptureSessionCompat API 28 implementation: only the constructor MultiHandler's kind 11 constructor calls; no behaviour.
package camerax

import android.hardware.camera2.CameraCaptureSession

class ModernCaptureSession(session: CameraCaptureSession, params: Any?)
