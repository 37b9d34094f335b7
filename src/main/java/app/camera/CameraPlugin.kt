package app.camera

import J5.a_2
import J5.b_2
import M5.u_2
import app.mediapicker.j

class CameraPlugin : b_2 {
    override fun onAttachedToEngine(binding: a_2) {
        val registry = binding.d
        val messageCodec = u_2.a
        val factory = j(4)
        factory.c = binding
        registry.k("axisera.tech/flutter_camera", factory)
    }

    /**
     * Nothing registered on attach is undone here.
     */
    override fun onDetachedFromEngine(binding: a_2) {
    }
}
