// Stand-in for Flutter's ListenableEditingState: only the constructor and the methods talralin CallbackAdapter's text-input handlers call; no behaviour.
package flutter

import android.view.View

class ListenableEditingState(state: EditingState?, view: View) {
    fun addEditingStateListener(plugin: TextInputPlugin) {
    }

    fun removeEditingStateListener(plugin: TextInputPlugin) {
    }

    fun setEditingState(state: EditingState) {
    }
}
