// Stand-in for ExoPlayer's internal timeline (empty check, period lookup) that TaskRunner kind 28 reads; no behaviour.
package r2

open class M0_2 {
    open fun q(): Boolean = true

    open fun h(uid: Any, period: Period): Period = period

    class Period {
        var e = 0L
    }
}
