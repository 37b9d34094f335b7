// Stand-in for Flutter's TextInputPlugin, not part of the Flutter stand-in: only the obfuscated fields and methods talralin CallbackAdapter's text-input handlers use; no behaviour.
package io.flutter.plugin.editing

import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import textinput.EditingState
import textinput.InputConfiguration
import widget.TargetInfo

class TextInputPlugin(@JvmField val a: View, @JvmField val b: InputMethodManager) {
    @JvmField
    var e: TargetInfo = TargetInfo(1, 0, 7)

    @JvmField
    var f: InputConfiguration? = null

    @JvmField
    var h: ListenableEditingState = ListenableEditingState(null, a)

    @JvmField
    var i = false

    @JvmField
    var j: Any? = null

    @JvmField
    var m: Rect? = null

    @JvmField
    var o: EditingState? = null

    @JvmField
    var p = false

    fun d() {
    }

    fun e(configuration: InputConfiguration) {
    }
}
