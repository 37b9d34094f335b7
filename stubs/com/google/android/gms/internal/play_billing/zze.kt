// Stand-in for Play Billing's obfuscated internal helper zze (library not on the class path): only the result parse and warning log CallbackAdapter calls; no behaviour.
package com.google.android.gms.internal.play_billing

import android.content.Intent
import com.android.billingclient.api.BillingResult

object zze {
    fun zzf(intent: Intent?, tag: String): BillingResult = BillingResult()
    fun zzl(tag: String, message: String) {}
}
