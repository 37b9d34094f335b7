// Stand-in for Guava's Joiner as TaskRunner kind 9 uses it (separator, merge tag, join); no behaviour.
package D4

class f_2(separator: String, tag: Int) {
    fun b(parts: List<*>): Any? = null
}
