// Stand-ins for CameraX's internal CameraDeviceCompat implementations: only the constructors CallbackAdapter type 24 calls; no behaviour.
package camerax

import android.hardware.camera2.CameraDevice
import android.os.Handler

class DeviceCompatApi28(device: CameraDevice, params: Any?)

class DeviceCompatBase(device: CameraDevice, params: HandlerHolder)

class HandlerHolder(handler: Handler)
