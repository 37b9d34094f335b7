// Stand-in for Guava's ImmutableListMultimap, its empty instance, ImmutableList.copyOf and CollectPreconditions.checkEntryNotNull: only what talralin CallbackAdapter's build and put call; no behaviour.
package collect

class FrozenMultimap(map: Map<*, *>, size: Int)

class EmptyFrozenMultimap {
    companion object {
        @JvmField
        val INSTANCE = FrozenMultimap(emptyMap<Any?, Any?>(), 0)
    }
}

object FrozenList {
    fun <E> copyOf(elements: Collection<E>): List<E> = throw UnsupportedOperationException()
}

object EntryChecks {
    fun checkEntryNotNull(key: Any?, value: Any?) {
    }
}
