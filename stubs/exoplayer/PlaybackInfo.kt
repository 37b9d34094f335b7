// Stand-in for ExoPlayer's internal playback info (timeline, period id, positions) that TaskRunner kind 28 reads; no behaviour.
package exoplayer

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource

class PlaybackInfo(val timeline: Timeline, val periodId: MediaSource.MediaPeriodId, val discontinuityStartPositionUs: Long, val positionUs: Long)
