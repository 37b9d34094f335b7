// Stand-in for the obfuscated background-state listener (kind 1) that talralin CallbackAdapter kind 12 registers with BackgroundDetector; no behaviour.
package com.google.android.gms.common.api.internal

class F_2(target: Any?, kind: Int) : BackgroundDetector.BackgroundStateChangeListener {
    override fun onBackgroundStateChanged(background: Boolean) {
    }
}
