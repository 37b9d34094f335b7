// Stand-in for appcompat's CascadingMenuPopup submenu-hover Runnable: only the constructor CallbackAdapter calls; no behaviour.
package appcompat

import android.view.Menu
import android.view.MenuItem

class SubmenuHoverTask(adapter: Any?, info: CascadingInfo?, item: MenuItem, menu: Menu) : Runnable {
    override fun run() {}
}
