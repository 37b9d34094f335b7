// Stand-in for Flutter's BasicMessageChannel.Reply as the merged interface of TaggedDispatcher.onReply names it: only the member it overrides.
package app.observer

interface Observer {
    fun onReply(any: Any?)
}
