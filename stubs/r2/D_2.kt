// Stand-in for ExoPlayer's internal media source holder that TaskRunner kind 28 stores a timeline in; no behaviour.
package r2

import com.google.android.exoplayer2.Timeline

class D_2 {
    var b: Timeline? = null
}
