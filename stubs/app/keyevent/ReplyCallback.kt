// Stand-in for Flutter's KeyEventChannel.EventResponseHandler: only what TaggedDispatcher.onReply calls.
package app.keyevent

interface ReplyCallback {
    fun reply(handled: Boolean)
}
