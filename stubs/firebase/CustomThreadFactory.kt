// Stand-in for firebase-common's CustomThreadFactory settings read by TaskRunner kind 24; no behaviour.
package firebase

import android.os.StrictMode

class CustomThreadFactory {
    var priority = 0
    var threadPolicy: StrictMode.ThreadPolicy? = null
}
