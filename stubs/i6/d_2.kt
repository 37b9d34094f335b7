// Stand-in for in_app_purchase_android's pigeon reply adapter that DelegateDispatcher.onPurchasesUpdated creates; no behaviour.
package i6

class d_2(val reply: Any?, val channelName: String, val kind: Int)
