// Stand-in for the shared default value that talralin CallbackAdapter kind 4 holds (origin unknown); no behaviour.
package unidentified

class Defaults {
    companion object {
        @JvmField
        val INSTANCE = Defaults()
    }
}
