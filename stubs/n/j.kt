// Stand-in for appcompat's ActionMenuPresenter fields read by DelegateDispatcher.a and .k (callback, menu); no behaviour.
package n

class j {
    var c: m.m_2? = null
    var e: m.y_2? = null
}
