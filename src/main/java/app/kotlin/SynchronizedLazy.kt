/*
 * Computes a value at most once across threads. Reads check a volatile field without locking, and
 * only a read that finds no value takes the lock and runs the initializer.
 */
package app.kotlin

import java.io.Serializable

class SynchronizedLazy<T>(initializer: () -> T) : Lazy<T> , Serializable{
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = Uninitialized
    private val lock = this

    override val value: T
        get() {
            val fastValue = _value
            if (fastValue !== Uninitialized) {
                @Suppress("UNCHECKED_CAST")
                return fastValue as T
            }

            return synchronized(lock) {
                val lockedValue = _value
                if (lockedValue !== Uninitialized) {
                    @Suppress("UNCHECKED_CAST") (lockedValue as T)
                } else {
                    // If the initializer throws, _value stays Uninitialized and the initializer is
                    // kept, so the next read tries again.
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropping the initializer lets whatever it captured be collected.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== Uninitialized

    override fun toString(): String =
        if (_value !== Uninitialized) value.toString() else "Lazy value not initialized yet."
}

/** The mark of a value not yet computed. */
internal object Uninitialized
