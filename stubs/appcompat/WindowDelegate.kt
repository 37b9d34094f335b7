// Stand-in for appcompat's AppCompatDelegateImpl (its window, panels with their PanelFeatureState, action bar and destroyed checks, panel closing, and
// checkCloseActionMenu as closeMenu): only what the menu callbacks of both CallbackAdapters use; no behaviour.
package appcompat

import android.view.Menu
import android.view.Window
import androidx.appcompat.view.menu.MenuBuilder

class WindowDelegate {
    lateinit var window: Window
    var panels: Array<PanelState?>? = null
    var hasActionBar = false
    var isDestroyed = false

    fun closeMenu(menu: MenuBuilder?) {
    }

    fun onPanelClosed(featureId: Int, panel: PanelState, menu: Menu) {
    }

    fun closePanel(panel: PanelState, allMenusAreClosing: Boolean) {
    }
}

interface PanelState {
    val menu: Menu?
    val featureId: Int
}
