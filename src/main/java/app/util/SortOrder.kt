/*
 * A comparator where mode 0 sorts ascending by compareTo and any other mode sorts descending.
 * reversed returns the shared instance of the opposite order.
 */
package app.util

import java.util.Comparator

class SortOrder(val mode: Int): Comparator<Comparable<Any>> {
    /**
     * Mode 0 maps to REVERSE_ORDER, and every other mode maps to NATURAL_ORDER.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return when (mode) {
            0 -> REVERSE_ORDER
            else -> NATURAL_ORDER
        }
    }

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // Swapping the operands flips the sign, which gives descending order.
        return if (mode == 0) a.compareTo(b) else b.compareTo(a)
    }

    companion object {
        val NATURAL_ORDER = SortOrder(0)
        val REVERSE_ORDER = SortOrder(1)
    }
}
