// Stand-in for androidx.window's layout-callback wrapper run by TaskRunner kind 7: only its consumer; no behaviour.
package androidxwindow

import androidx.core.util.Consumer

class LayoutCallbackWrapper {
    lateinit var consumer: Consumer<WindowLayoutInfo>
}
