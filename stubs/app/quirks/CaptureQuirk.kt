// Stand-in for the unidentified CameraX quirk MultiHandler kind 16 looks up: only the value it keeps.
package app.quirks

import androidx.camera.core.impl.Quirk

class CaptureQuirk(val value: Any?) : Quirk
