// Stand-in for in_app_purchase_android's InAppPurchaseCallbackApi (its binary messenger) that DelegateDispatcher.onPurchasesUpdated sends through; no behaviour.
package Q5

class x_2(val a: M5.f_2)
