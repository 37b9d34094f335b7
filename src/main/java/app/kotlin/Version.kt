/*
 * A fixed version whose order, equality and hash come from versionCode alone.
 */
package app.kotlin

class Version : Comparable<Version> {
    override fun toString(): String = "2.1.10"

    val versionCode: Int = 131338

    /**
     * Every instance has the same code, so this always answers 0 and all instances compare equal.
     */
    override fun compareTo(other: Version): Int = versionCode - other.versionCode

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is Version && versionCode == other.versionCode
    }

    override fun hashCode(): Int = versionCode

    companion object {
        val CURRENT: Version = Version()
    }
}
