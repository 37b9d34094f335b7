// Stand-in for ExoPlayer's internal playback info (timeline, period id, positions) that TaskRunner kind 28 reads; no behaviour.
package r2

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource

class o0_2(val a: Timeline, val b: MediaSource.MediaPeriodId, val d: Long, val r: Long)
