// Stand-in for the event holder whose value TaskRunner kind 2 passes on (unidentified plugin); no behaviour.
package unidentified

class EventHolder {
    var value: Any? = null
}
