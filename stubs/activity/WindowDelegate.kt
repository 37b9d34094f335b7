// Stand-in for appcompat's AppCompatDelegateImpl (checkCloseActionMenu, getWindowCallback): only what talralin CallbackAdapter's menu callbacks use; no behaviour.
package activity

import android.view.Window
import androidx.appcompat.view.menu.MenuBuilder

class WindowDelegate {
    lateinit var window: Window

    fun closeMenu(menu: MenuBuilder?) {
    }
}
