// Stand-in for appcompat's private ActionMenuView and Toolbar fields MultiHandler's menu callbacks read (the item click listeners, the menu builder
// callback, the menu host helper with its provider list) and for the toolbar that the Toolbar menu listener merged into app.adapter.CallbackAdapter
// held; the real classes don't expose them. No behaviour.
package appcompat

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import app.adapter.CallbackAdapter

val ActionMenuView.onMenuItemClickListener: Any? get() = null
val ActionMenuView.menuBuilderCallback: MenuBuilder.Callback? get() = null
val Toolbar.menuHostHelper: MenuHostProviders get() = MenuHostProviders()
val Toolbar.onMenuItemClickListener: Any? get() = null
val CallbackAdapter.toolbar: Any? get() = null

class MenuHostProviders {
    val providers: Any? = null
}
