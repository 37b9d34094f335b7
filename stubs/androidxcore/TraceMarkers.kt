// Stand-in for a leftover of androidx.core's inlined TraceCompat: only the static level TaskRunnable kind 6 reads (unused).
package androidxcore

object TraceMarkers {
    @JvmField
    val level: Int = 0
}
