/*
 * A Context callback whose invoke ignores its argument and does nothing.
 */
package context

import android.content.Context

object ContextCallback : (Context) -> Unit {
    override fun invoke(context: Context) {

    }
}
