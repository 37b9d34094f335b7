// Stand-in for the unidentified CameraX device quirk whose instance CallbackAdapter type 29 keeps: only the type it looks up.
package camerax

import androidx.camera.core.impl.Quirk

class DeviceCaptureQuirk : Quirk
