// Stand-in for Guava's CompactHashMap and its entry-set view, as talralin CallbackAdapter's multimap builder (build, put) uses them; a plain HashMap, no Guava behaviour.
package guava

class BackingMap<K, V> : HashMap<K, V>() {
    companion object {
        fun <K, V> create(): BackingMap<K, V> = BackingMap()
    }
}

interface EntrySetView {
    val map: Map<*, *>
}
