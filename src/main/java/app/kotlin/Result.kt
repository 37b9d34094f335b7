/*
 * Holds either a success value or a Failure in one untyped field.
 */
package app.kotlin

import java.io.Serializable

class Result<T> @PublishedApi internal constructor(
    @PublishedApi
    internal val value: Any?
) : Serializable {
    override fun equals(other: Any?): Boolean = other is Result<*> && value == other.value
    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = when (value) {
        is Failure -> value.toString() // "Failure($exception)"
        else -> "Success($value)"
    }

    companion object {
        /**
         * Answers the wrapped exception only when value is a Failure, and null for any success
         * value.
         */
        fun exceptionOrNull(value: Any?): Throwable? = (value as? Failure)?.exception
    }
}
