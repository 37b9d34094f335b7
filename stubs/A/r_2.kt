// Stand-in for CameraX's pending capture request that TaskRunner kind 0 reads its callback from; no behaviour.
package A

class r_2 {
    var c: Any? = null
}
