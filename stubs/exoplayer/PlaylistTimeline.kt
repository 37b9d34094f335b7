// Stand-in for ExoPlayer's internal playlist timeline whose window timelines TaskRunner kind 28 reads; no behaviour.
package exoplayer

import com.google.android.exoplayer2.Timeline

abstract class PlaylistTimeline(val timelines: Array<Any?>) : Timeline()
