// Stand-in for FirebaseApp as talralin CallbackAdapter's kind-12 constructor uses it: only checkNotDeleted and the context; no behaviour.
package firebase

import android.content.Context

class AppInstance {
    lateinit var context: Context

    fun checkNotDeleted() {
    }
}
