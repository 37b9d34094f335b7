// Stand-in for Firebase Auth's internal token refresher: only what CallbackAdapter's failure listener reads and sets; no behaviour.
package auth

import android.os.Handler

interface TokenRefresher {
    var delaySeconds: Long
    var nextRefreshAt: Long
    val handler: Handler
    val refreshTask: Runnable

    class RefreshLogger {
        fun debug(message: String) {}
    }

    companion object {
        val logger = RefreshLogger()
    }
}
