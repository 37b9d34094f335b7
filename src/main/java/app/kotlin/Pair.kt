/*
 * A serializable two-value holder that prints as "(first, second)".
 */
package app.kotlin

import java.io.Serializable

data class Pair<out A, out B>(val first: A, val second: B) : Serializable {
    override fun toString(): String = "($first, $second)"
}
