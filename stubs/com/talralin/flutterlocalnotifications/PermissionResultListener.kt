// Stand-in for a Flutter plugin's permission-request result callback that talralin CallbackAdapter lists as a supertype: only the two members it overrides.
package com.talralin.flutterlocalnotifications

interface PermissionResultListener {
    fun onResult(granted: Boolean)

    fun onRequestInProgress()
}
