// Stand-in for appcompat's private ActionMenuView and Toolbar fields MultiHandler's menu callbacks read (R: item click listener,
// M: menu builder callback, a0: menu host helper with its provider list, c0: item click listener) and for the toolbar that the
// Toolbar menu listener merged into app.adapter.CallbackAdapter held; the real classes don't expose them. No behaviour.
package app.bridge

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import app.adapter.CallbackAdapter

val ActionMenuView.R: Any? get() = null
val ActionMenuView.M: MenuBuilder.Callback? get() = null
val Toolbar.a0: MenuHostProviders get() = MenuHostProviders()
val Toolbar.c0: Any? get() = null
val CallbackAdapter.toolbar: Any? get() = null

class MenuHostProviders {
    val providers: Any? = null
}
