// Stand-in for Play Billing's ProxyBillingActivityV2 (library not on the class path): only the obfuscated result-receiver field CallbackAdapter reads; no behaviour.
package com.android.billingclient.api

import android.app.Activity
import android.os.ResultReceiver

class ProxyBillingActivityV2 : Activity() {
    @JvmField
    var M: ResultReceiver? = null
}

class BillingResult {
    val responseCode: Int = 0
}
