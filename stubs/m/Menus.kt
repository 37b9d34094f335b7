// Stand-ins for appcompat's MenuPresenter.Callback, MenuBuilder and SubMenuBuilder: only what DelegateDispatcher.a and .k use; no behaviour.
package m

interface y_2 {
    fun a(menu: m_2, allMenusAreClosing: Boolean)

    fun k(menu: m_2): Boolean
}

open class m_2 {
    fun k(): m_2 = this

    fun c(closeAllMenus: Boolean) {}
}

class F_2 : m_2() {
    lateinit var Q: m_2
    var R: Any? = null
}
