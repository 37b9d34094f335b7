// Stand-in for in_app_purchase_android's pigeon translator that DelegateDispatcher.onPurchasesUpdated calls (billing result, purchases); no behaviour.
package D

object g_2 {
    fun g(billingResult: e1.d_2?): Any? = null

    fun h(purchases: List<*>?): Any? = null
}
