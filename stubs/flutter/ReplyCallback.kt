// Stand-in for Flutter's KeyEventChannel.EventResponseHandler: only what TaggedDispatcher.onReply calls.
package flutter

interface ReplyCallback {
    fun reply(handled: Boolean)
}
