// Stand-ins for the unidentified library group, state and check objects that TaskRunner kinds 26 and 27 use; no behaviour.
package n5

class g_2 {
    var f: f_2? = null
    lateinit var e: Runnable
}

class f_2 {
    lateinit var b: Runnable
    var a: Entry? = null

    fun a(): Any? = null

    class Entry {
        var b: Any? = null
    }
}

class e_2 {
    fun j(): Boolean = false
}
