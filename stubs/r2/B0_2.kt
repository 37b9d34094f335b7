// Stand-in for ExoPlayer's internal playlist timeline whose window timelines TaskRunner kind 28 reads; no behaviour.
package r2

import com.google.android.exoplayer2.Timeline

abstract class B0_2(val y: Array<Any?>) : Timeline()
