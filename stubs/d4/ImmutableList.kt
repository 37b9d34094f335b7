// Stand-ins for Guava's ImmutableList and its Builder as TaskRunner kind 9 uses them; no behaviour.
package d4

interface H_2<T> : List<T> {
    companion object {
        fun m(): H_2<Nothing> = throw UnsupportedOperationException()
    }
}

class E_2 {
    fun c(line: Any?) {}

    fun g(): List<String> = throw UnsupportedOperationException()
}
