package app.callbacks

import com.google.android.gms.tasks.OnSuccessListener
import functions.ResultCallback

/**
 * The cast runs at construction, so a handler that is not a ResultCallback fails there.
 */
class SuccessHandlerAdapter(handler: Any, @JvmField val kind: Int) : OnSuccessListener<Any?> {
    @JvmField
    val handler: ResultCallback = handler as ResultCallback

    override fun onSuccess(result: Any?) {
        // Every kind forwards the result unchanged
        handler.invoke(result)
    }
}
