// Stand-in for appcompat's AppCompatDelegateImpl and its PanelFeatureState: only what CallbackAdapter's menu-presenter callbacks read and call; no behaviour.
package panel

import android.view.Menu
import android.view.Window

interface PanelHost {
    val panels: Array<PanelState?>?
    val hasActionBar: Boolean
    val window: Window
    val isDestroyed: Boolean
    fun onPanelClosed(featureId: Int, panel: PanelState, menu: Menu)
    fun closePanel(panel: PanelState, allMenusAreClosing: Boolean)
}

interface PanelState {
    val menu: Menu?
    val featureId: Int
}
