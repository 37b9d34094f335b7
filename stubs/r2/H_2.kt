// Stand-in for ExoPlayer's internal playback info update that TaskRunner kind 28 applies; no behaviour.
package r2

class H_2(val b: o0_2) {
    var c = 0
    var d = false
    var e = 0
    var f = false
    var g = false
}
