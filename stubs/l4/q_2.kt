// Stand-in for CameraX's capture callback that TaskRunner kind 0 hands an error to; no behaviour.
package l4

class q_2 {
    fun g(error: Any?) {}
}
