// Stand-in for an unidentified library object that TaskRunnable kind 0 hands to its static release; no behaviour.
package unidentified

class Releaser {
    companion object {
        @JvmStatic
        fun release(releaser: Releaser) {}
    }
}
