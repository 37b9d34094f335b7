// Stand-in for the unidentified library manager that TaskRunner kind 27 updates; no behaviour.
package unidentified

class GroupManager {
    var e: Any? = null
    var f: Any? = null
    var g: Any? = null

    fun e(group: Group) {}
}
