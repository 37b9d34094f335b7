// Stand-in for appcompat's ActionMenuPresenter fields read by DelegateDispatcher.onCloseMenu and .onOpenSubMenu (menu, callback); no behaviour.
package appcompat

class ActionMenuPresenter {
    var menu: MenuBuilder? = null
    var callback: MenuPresenterCallback? = null
}
