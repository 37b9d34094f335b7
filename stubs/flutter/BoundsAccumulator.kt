// Stand-in for the min/max lambda (kind 5) of Flutter TextInputPlugin's setEditableSizeAndTransform: only what talralin CallbackAdapter calls; no behaviour.
package flutter

class BoundsAccumulator(kind: Int, transform: DoubleArray, bounds: DoubleArray, isAffine: Boolean) {
    fun include(x: Double, y: Double) {
    }
}
