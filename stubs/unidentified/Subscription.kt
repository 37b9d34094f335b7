// Stand-ins for an unidentified library's subscription, listener and emitter: only what TaskRunnable kinds 4 and 5 read and call; no behaviour.
package unidentified

class Subscription(@JvmField val owner: Owner) {
    @JvmField
    var done = false

    @JvmField
    var listener: SubscriptionListener? = null

    @JvmField
    var payload: Any? = null

    class Owner {
        @JvmField
        val subscriptions: MutableCollection<Any?> = ArrayList()
    }
}

interface SubscriptionListener {
    fun dispatch(payload: Any?)
}

interface Emitter {
    fun emit(value: Any?)
}
