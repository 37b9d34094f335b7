package app.videotimeline

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.widget.DragView

/** A gap of the video timeline; the gaps flanking the selected clip are its trim handles. */
class GapHolder(val dragView: DragView) : RecyclerView.ViewHolder(dragView)

/** One clip of the video timeline: a row of its frames. */
class ClipRowHolder(val frames: RecyclerView) : RecyclerView.ViewHolder(frames)

/** One frame cell of a clip. */
class VideoThumbHolder(val view: RelativeLayout) : RecyclerView.ViewHolder(view)
