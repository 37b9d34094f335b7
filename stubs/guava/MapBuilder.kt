// Stand-in for Guava's ImmutableMap.Builder: only what talralin CallbackAdapter.build calls; no behaviour.
package guava

class MapBuilder(expectedSize: Int) {
    fun put(key: Any?, value: Any?) {
    }

    fun build(): Map<Any?, Any?> = throw UnsupportedOperationException()
}
