// Stand-ins for zxing-android-embedded's BarcodeCallback, CaptureManager and BarcodeResult (with its SourceData and zxing Result): only what DelegateDispatcher.d and TaskRunner kind 17 use; no behaviour.
package j5

import android.app.Activity
import android.os.Handler

interface a_2 {
    fun d(result: b_2)
}

class h_2 {
    var a: Activity? = null
    val b = BarcodeViewHolder()
    var d = false
    val i = Lock()
    lateinit var j: Handler

    fun a() {}

    class BarcodeViewHolder {
        val a = BarcodeView()
    }

    class BarcodeView {
        fun e() {}
    }

    class Lock {
        var b = false

        fun f() {}
    }
}

class b_2 {
    lateinit var a: Result
    var b: SourceData? = null

    class Result {
        var a: String? = null
        var b: ByteArray? = null
        var d: Any? = null
        var e: Map<K4.m_2, Any?>? = null
    }

    class SourceData {
        lateinit var a: RawImageData
        var b = 0
        var c = 0
    }

    class RawImageData {
        var a = 0
        var b = 0
        lateinit var c: ByteArray
    }
}
