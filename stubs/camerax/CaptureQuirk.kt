// Stand-in for the unidentified CameraX camera quirk MultiHandler kind 16 looks up: only the value it keeps.
package camerax

import androidx.camera.core.impl.Quirk

class CaptureQuirk(val value: Any?) : Quirk
