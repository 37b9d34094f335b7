// Stand-in for Flutter's TextInputChannel.Configuration and TextEditState: only what talralin CallbackAdapter's text-input handlers read; no behaviour.
package flutter

class InputConfiguration {
    var autofill: Autofill? = null

    class Autofill {
        var editState: Any? = null
    }
}

class EditingState(val text: String, val composingStart: Int, val composingEnd: Int)
