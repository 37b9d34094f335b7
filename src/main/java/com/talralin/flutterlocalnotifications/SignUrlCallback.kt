package com.talralin.flutterlocalnotifications

import android.util.Log
import io.flutter.plugin.common.MethodChannel

/** The signUrl answer: the signed URL, or "" when it could not be made. */
class SignUrlCallback(private val result: MethodChannel.Result) {
    fun onSuccess(url: String) {
        result.success(url)
    }

    fun onError(message: String) {
        Log.e("signUrl", message)
        result.success("")
    }
}
