// Stand-ins for zxing-android-embedded's BarcodeCallback, CaptureManager (with its DecoratedBarcodeView and BeepManager) and BarcodeResult (with its
// SourceData and zxing Result): only what DelegateDispatcher.barcodeResult and TaskRunner kind 17 use; no behaviour.
package zxing

import android.app.Activity
import android.os.Handler

interface BarcodeCallback {
    fun barcodeResult(result: BarcodeResult)
}

class CaptureManager {
    var activity: Activity? = null
    val barcodeView = DecoratedBarcodeView()
    var returnBarcodeImagePath = false
    val beepManager = BeepManager()
    lateinit var handler: Handler

    fun closeAndFinish() {}

    class DecoratedBarcodeView {
        val barcodeView = BarcodeView()
    }

    class BarcodeView {
        fun pause() {}
    }

    class BeepManager {
        var beepEnabled = false

        fun playBeepSound() {}
    }
}

class BarcodeResult {
    lateinit var result: Result
    var sourceData: SourceData? = null

    class Result {
        var text: String? = null
        var rawBytes: ByteArray? = null
        var barcodeFormat: Any? = null
        var resultMetadata: Map<ResultMetadataType, Any?>? = null
    }

    class SourceData {
        lateinit var data: RawImageData
        var imageFormat = 0
        var rotation = 0
    }

    class RawImageData {
        var width = 0
        var height = 0
        lateinit var data: ByteArray
    }
}
