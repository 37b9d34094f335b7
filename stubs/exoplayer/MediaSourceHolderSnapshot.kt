// Stand-in for ExoPlayer's internal media source holder that TaskRunner kind 28 stores a timeline in; no behaviour.
package exoplayer

import com.google.android.exoplayer2.Timeline

class MediaSourceHolderSnapshot {
    var timeline: Timeline? = null
}
