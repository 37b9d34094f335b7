// Stand-in for the background-state listener (kind 1) that talralin CallbackAdapter kind 12 registers with Play services' BackgroundDetector; no behaviour.
package firebase

import com.google.android.gms.common.api.internal.BackgroundDetector

class BackgroundStateListener(target: Any?, kind: Int) : BackgroundDetector.BackgroundStateChangeListener {
    override fun onBackgroundStateChanged(background: Boolean) {
    }
}
