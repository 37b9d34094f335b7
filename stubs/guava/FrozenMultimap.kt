// Stand-in for Guava's ImmutableListMultimap, its empty instance and CollectPreconditions.checkEntryNotNull: only what talralin CallbackAdapter's build
// and put call; no behaviour.
package guava

class FrozenMultimap(map: Map<*, *>, size: Int)

class EmptyFrozenMultimap {
    companion object {
        @JvmField
        val INSTANCE = FrozenMultimap(emptyMap<Any?, Any?>(), 0)
    }
}

object EntryChecks {
    fun checkEntryNotNull(key: Any?, value: Any?) {
    }
}
