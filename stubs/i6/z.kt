// Stand-in for in_app_purchase_android's pigeon purchases response that DelegateDispatcher.onPurchasesUpdated fills (result, purchases).
package i6

class z {
    var a: Any? = null
    var b: Any? = null
}
