// Stand-in for firebase-common's CustomThreadFactory settings read by TaskRunner kind 24; no behaviour.
package n4

import android.os.StrictMode

class a_2 {
    var c = 0
    var d: StrictMode.ThreadPolicy? = null
}
