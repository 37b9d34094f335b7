// Stand-ins for appcompat's MenuPresenter.Callback, MenuBuilder and SubMenuBuilder: only what DelegateDispatcher.onCloseMenu and .onOpenSubMenu use; no behaviour.
package appcompat

interface MenuPresenterCallback {
    fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean)

    fun onOpenSubMenu(menu: MenuBuilder): Boolean
}

open class MenuBuilder {
    fun getRootMenu(): MenuBuilder = this

    fun close(closeAllMenus: Boolean) {}
}

class SubMenuBuilder : MenuBuilder() {
    lateinit var parentMenu: MenuBuilder
    var item: Any? = null
}
