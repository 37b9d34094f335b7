// Stand-ins for the sealed state classes held by MultiHandler kind 6's state flow: only the types and priority it reads; no behaviour.
package unidentified

interface LoadState {
    val priority: Int
}

class IdleState private constructor() : LoadState {
    override val priority: Int get() = 0

    companion object {
        @JvmField
        val INSTANCE = IdleState()
    }
}

interface PendingState : LoadState

interface RankedState : LoadState

interface FinalState : LoadState
