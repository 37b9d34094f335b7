// Stand-in for appcompat's package-private CascadingMenuPopup and its CascadingMenuInfo: only what CallbackAdapter's hover callbacks read; no behaviour.
package appcompat

import android.os.Handler
import android.view.Menu

interface CascadingPopup {
    val handler: Handler
    val infos: List<Any?>
}

interface CascadingInfo {
    val menu: Menu
}
