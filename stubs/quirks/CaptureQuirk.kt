// Stand-in for the unidentified CameraX quirk whose instance CallbackAdapter type 29 keeps: only the type it looks up.
package quirks

import androidx.camera.core.impl.Quirk

class CaptureQuirk : Quirk
