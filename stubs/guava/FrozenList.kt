// Stand-ins for Guava's ImmutableList (of, copyOf) and its Builder (add, build), as TaskRunner kind 9 and talralin CallbackAdapter.build use them; no
// behaviour.
package guava

interface FrozenList<T> : List<T> {
    companion object {
        fun of(): FrozenList<Nothing> = throw UnsupportedOperationException()

        fun <E> copyOf(elements: Collection<E>): List<E> = throw UnsupportedOperationException()
    }
}

class FrozenListBuilder {
    fun add(line: Any?) {}

    fun build(): List<String> = throw UnsupportedOperationException()
}
