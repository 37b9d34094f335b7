// Stand-in for the library font cache that TaskRunnable kind 2 evicts a font from; no behaviour.
package unidentified

object FontCache {
    @JvmStatic
    fun evict(font: Any?) {}
}
