// Stand-in for Flutter's BasicMessageChannel.Reply as the merged interface of TaggedDispatcher.onReply names it: only the member it overrides.
package flutter

interface MessageReply {
    fun onReply(any: Any?)
}
