// Stand-in for the camera plugin's basic message channel that TaskRunner kind 4 sends on; sends nothing.
package B

class c_2(val messenger: M5.f_2, val name: String, val codec: Any?, val taskQueue: Any?, val kind: Int) {
    fun M(message: Any?, reply: Any?) {}
}
