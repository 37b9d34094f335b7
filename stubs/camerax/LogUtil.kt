// Stand-in for the private helpers of CameraX's Logger (tag truncation, level check): only what talralin CallbackAdapter.onFailure(Throwable) calls; no behaviour.
package camerax

object LogUtil {
    fun truncateTag(tag: String): String = tag

    fun isLoggable(level: Int, tag: String): Boolean = false
}
