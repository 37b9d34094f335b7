// Stand-in for ExoPlayer SntpClient's lock and initialized flag: only what talralin CallbackAdapter's load callbacks read; no behaviour.
package exoplayer

object SntpClient {
    @JvmField
    val LOCK = Any()

    @JvmField
    var initialized = false
}
