package app.listeners

import android.view.View
import app.videotimeline.FrameCache
import app.videotimeline.VideoThumbAdapter

/** kind 7: a tap on a frame selects its clip, or lets it go when it was selected. */
class ThumbClickListener(private val adapter: VideoThumbAdapter, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            7 -> {
                val timeline = FrameCache.instance.timeline ?: return
                if (timeline.swapVideo) return
                if (timeline.getSelectedVideoIndex() == adapter.videoIndex) {
                    timeline.clearSelection()
                } else {
                    timeline.selectVideo(adapter.videoIndex)
                }
            }
        }
    }
}
