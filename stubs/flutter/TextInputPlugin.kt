// Stand-in for Flutter's TextInputPlugin, not part of the Flutter stand-in: only the fields and methods talralin CallbackAdapter's text-input handlers
// use; no behaviour.
package flutter

import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

class TextInputPlugin(@JvmField val view: View, @JvmField val imm: InputMethodManager) {
    @JvmField
    var inputTarget: TargetInfo = TargetInfo(1, 0, 7)

    @JvmField
    var configuration: InputConfiguration? = null

    @JvmField
    var editable: ListenableEditingState = ListenableEditingState(null, view)

    @JvmField
    var restartInputPending = false

    @JvmField
    var lastInputConnection: Any? = null

    @JvmField
    var lastClientRect: Rect? = null

    @JvmField
    var lastKnownFrameworkTextEditingState: EditingState? = null

    @JvmField
    var isInputConnectionLocked = false

    fun notifyViewExited() {
    }

    fun updateAutofillConfigurationIfNeeded(configuration: InputConfiguration) {
    }
}
