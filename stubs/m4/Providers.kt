// Stand-ins for firebase-components' OptionalProvider and LazySet: only the fields TaskRunner kinds 22 and 23 use; no behaviour.
package m4

class r_2 {
    var a: s.a_2? = null
    var b: Any? = null

    companion object {
        val d: Any? = null
    }
}

class p_2 {
    var a: Any? = null
    var b: Any? = null
}
