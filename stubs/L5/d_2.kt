// Stand-in for the unidentified library manager that TaskRunner kind 27 updates; no behaviour.
package L5

class d_2 {
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null

    fun e(group: n5.g_2) {}
}
