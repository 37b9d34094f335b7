// Stand-in for the event holder whose value TaskRunner kind 2 passes on (unidentified plugin); no behaviour.
package U5

class a_2 {
    var b: Any? = null
}
