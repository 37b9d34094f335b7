// Stand-in for the Flutter method-call result a plugin's permission callback answers: only the calls talralin CallbackAdapter makes; no behaviour.
package channel

interface ReplyCallback {
    fun success(result: Any?)

    fun error(code: String?, message: String?, details: Any?)
}
