// Stand-in for the font cache entry TaskRunnable kind 2 reads its font from; no behaviour.
package unidentified

class FontEntry {
    @JvmField
    var font: Any? = null
}
