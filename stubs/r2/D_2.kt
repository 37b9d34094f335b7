// Stand-in for ExoPlayer's internal media source holder that TaskRunner kind 28 stores a timeline in; no behaviour.
package r2

class D_2 {
    var b: M0_2? = null
}
