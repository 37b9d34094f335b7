// Stand-in for Firebase Auth's internal token refresher: only the constructor talralin CallbackAdapter kind 12 calls and what CallbackAdapter's failure
// listener reads and sets; no behaviour.
package firebase

import android.os.Handler

class TokenRefresher(app: AppInstance) {
    var delaySeconds = 0L
    var nextRefreshAt = 0L
    lateinit var handler: Handler
    lateinit var refreshTask: Runnable

    class RefreshLogger {
        fun debug(message: String) {}
    }

    companion object {
        val logger = RefreshLogger()
    }
}
