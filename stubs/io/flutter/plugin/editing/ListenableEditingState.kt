// Stand-in for Flutter's ListenableEditingState: only the constructor and obfuscated methods talralin CallbackAdapter's text-input handlers call; no behaviour.
package io.flutter.plugin.editing

import android.view.View
import textinput.EditingState

class ListenableEditingState(state: EditingState?, view: View) {
    fun a(plugin: TextInputPlugin) {
    }

    fun e(plugin: TextInputPlugin) {
    }

    fun f(state: EditingState) {
    }
}
