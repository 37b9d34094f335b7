// Stand-in for Play services' Preconditions as the shrinker renamed it: only the null check MultiHandler.then calls; no behaviour.
package com.google.android.gms.common.internal

object H_2 {
    @JvmStatic
    fun h(value: Any?) {}
}
