// Stand-in for a Flutter plugin's pigeon result callback posted by TaskRunner kinds 2 and 3; no behaviour.
package Q5

class v_2 {
    fun c(value: Any?) {}
}
