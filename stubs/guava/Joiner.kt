// Stand-in for Guava's Joiner as TaskRunner kind 9 uses it (separator, merge tag, join); no behaviour.
package guava

class Joiner(separator: String, tag: Int) {
    fun join(parts: List<*>): Any? = null
}
