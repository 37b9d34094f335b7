// Stand-in for in_app_purchase_android's pigeon codec holder that DelegateDispatcher.onPurchasesUpdated reads; no behaviour.
package i6

class e_2 {
    companion object {
        @JvmField val d: Any? = null
    }
}
