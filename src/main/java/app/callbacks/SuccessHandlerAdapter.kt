package app.callbacks

import com.google.android.gms.tasks.OnSuccessListener

/**
 * The cast runs at construction, so a handler that is not a function of one value fails there.
 */
class SuccessHandlerAdapter(handler: Any, @JvmField val kind: Int) : OnSuccessListener<Any?> {
    @JvmField
    val handler: (Any?) -> Any? = handler as (Any?) -> Any?

    override fun onSuccess(result: Any?) {
        // Every kind forwards the result unchanged
        handler.invoke(result)
    }
}
