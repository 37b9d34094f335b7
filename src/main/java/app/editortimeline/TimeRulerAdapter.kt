/*
 * Builds the time ruler as a list with one label per started second of AppRuntime.totalDuration,
 * with a padding ruler item at each end. Each label is one frameWidth wide and shifted left by
 * half its width, so it centres on its second's tick. The end pad is shifted left by the part of
 * the last second that the media does not fill.
 */
package app.editortimeline

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.runtime.AppRuntime
import app.videotimeline.VideoTimelineView
import app.widget.RulerView
import com.axisera.tiaoyu.R
import kotlin.math.ceil

class TimeRulerAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_TYPE_START_PADDING = 2
        private const val ITEM_TYPE_END_PADDING = 3
        private const val ITEM_TYPE_NORMAL = 1
    }

    override fun getItemCount(): Int {
        // No duration gives an empty ruler, including the padding items.
        return if (AppRuntime.totalDuration() == 0L) {
            0
        } else {
            // A duration of 2,500,000 gives ceil(2.5) = 3 labels plus 2 pads, so 5 items: pads at
            // 0 and 4, and seconds 0 to 2 at positions 1 to 3.
            ceil(AppRuntime.totalDuration() / 1E6).toInt() + 2
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_TYPE_START_PADDING
            itemCount - 1 -> ITEM_TYPE_END_PADDING
            else -> ITEM_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == ITEM_TYPE_NORMAL) {
            val width = VideoTimelineView.frameWidth.toFloat()

            val view = (holder as TimeLabelViewHolder).view

            val label = view as TextView
            val layoutParams =
                LinearLayout.LayoutParams(width.toInt(), TimelineDimens.rowHeight)
            label.layoutParams = layoutParams
            label.translationX = -width / 2

            // Position 0 is the start pad, so each label's position is one ahead of its second.
            val second = position - 1

            // The seconds within the minute and the minutes modulo 60. Second 125 shows 02:05; odd
            // seconds show a bullet.
            val seconds = second % 60
            val minutes = second / 60 % 60

            // Even seconds show zero-padded mm:ss, so second 124 shows 02:04.
            label.text = if (second % 2 == 0) {
                (if (minutes < 10) {
                    "0$minutes"
                } else {
                    minutes.toString()
                }) + ':' + (if (seconds < 10) {
                    "0$seconds"
                } else {
                    seconds.toString()
                })
            } else {
                "•"
            }
        } else {
            val rulerHolder = holder as RulerViewHolder

            val lastPosition = itemCount - 1

            val xOffset = if (position == lastPosition) {
                val microseconds = AppRuntime.totalDuration()

                // This is the fraction of the last second that is not covered. A duration of
                // 2,250,000 leaves 0.25 and gives 0.75; a whole number of seconds leaves 0 and
                // gives a full 1.
                val uncovered = 1 - microseconds % 1E6f / 1E6f

                val uncoveredWidth = uncovered * VideoTimelineView.frameWidth

                // With frameWidth 100, the 0.75 case moves the end pad 75 px in from
                // RulerView.margin.
                RulerView.margin - uncoveredWidth.toInt()
            } else {
                RulerView.margin
            }

            rulerHolder.rulerView.setOffsetAndHeight(
                xOffset,
                TimelineDimens.rowHeight,
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType != ITEM_TYPE_START_PADDING && viewType != ITEM_TYPE_END_PADDING) {
            // The view is inflated with no parent, so the layout's root params are dropped;
            // onBindViewHolder sets LinearLayout params on the label every time.
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.video_ruler_time_label_view, null)
            viewHolder = TimeLabelViewHolder(itemView)
        } else {
            val rulerView =
                RulerView(TimelineDimens.rowHeight, if (viewType == ITEM_TYPE_END_PADDING) 1 else 5)
            viewHolder = RulerViewHolder(rulerView)
        }
        return viewHolder
    }
}
