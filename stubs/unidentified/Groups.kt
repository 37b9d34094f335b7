// Stand-ins for the unidentified library group, state and check objects that TaskRunner kinds 26 and 27 use; no behaviour.
package unidentified

class Group {
    var state: GroupState? = null
    lateinit var e: Runnable
}

class GroupState {
    lateinit var b: Runnable
    var a: Entry? = null

    fun a(): Any? = null

    class Entry {
        var b: Any? = null
    }
}

class GroupCheck {
    fun j(): Boolean = false
}
