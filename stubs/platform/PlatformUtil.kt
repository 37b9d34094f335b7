// Stand-in for ExoPlayer's Log.e and SntpClient's lock and initialized flag: only what talralin CallbackAdapter's load callbacks use; no behaviour.
package platform

object PlatformUtil {
    @JvmField
    val LOCK = Any()

    @JvmField
    var initialized = false

    fun logError(tag: String, message: String, throwable: Throwable?) {
    }
}
