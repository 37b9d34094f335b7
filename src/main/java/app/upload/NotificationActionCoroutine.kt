package app.upload

/**
 * 协程实现：把字符串交给回调的 onError
 */
class NotificationActionCoroutine(
    private val plugin: com.talralin.flutterlocalnotifications.SignUrlCallback,
    private val tag: String?
) {
    fun run(){
        // Throws NullPointerException when tag is null, before onError is reached.
        plugin.onError(tag!!)
    }
}
