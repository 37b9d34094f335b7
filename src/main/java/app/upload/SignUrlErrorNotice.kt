package app.upload

/**
 * 把字符串交给回调的 onError
 */
class SignUrlErrorNotice(
    private val callback: com.talralin.flutterlocalnotifications.SignUrlCallback,
    private val message: String?
) {
    fun run(){
        // Throws NullPointerException when message is null, before onError is reached.
        callback.onError(message!!)
    }
}
