/*
 * Presents a fixed array of enum constants as a read-only list. Each constant's ordinal is used as
 * its position, so lookups need no search.
 */
package app.kotlin.enums

import java.io.Serializable
import kotlinstdlib.EnumEntries

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    override fun contains(element: T): Boolean {
        // Identity comparison is the same as `equals` comparison for enum constants.
        val ordinal = element.ordinal
        // The range check comes first, so an ordinal past the array's end returns false instead of
        // throwing.
        return ordinal in entries.indices && entries[ordinal] === element
    }

    override fun get(index: Int): T {
        val length = entries.size
        if (index < 0 || index >= length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (ordinal in entries.indices && entries[ordinal] === element) {
            ordinal
        } else {
            -1
        }
    }

    /**
     * Both lookups only check the ordinal slot, so the first and last index always agree.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
