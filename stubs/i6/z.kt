// Stand-in for in_app_purchase_android's pigeon purchases response that TaggedDispatcher.onPurchasesUpdated fills (result, purchases).
package i6

class z {
    var a: Any? = null
    var b: Any? = null
}
