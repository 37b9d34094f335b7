/*
 * Feeds one track row of the editor timeline from ElementStore's bucket for trackIndex. Gap views
 * and element views alternate, with a padding ruler at each end. The two gaps beside the selected
 * element, found through ElementStore.instance.timelineView, become drag handles: type 1 before
 * the element and type 2 after it. Each handle gets an ElementTouchListener that reports presses
 * to listener. The numeric view types are shared with TimelineTouchCallback, which uses them to
 * choose how a dragged view moves.
 */
package app.editortimeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.audio.ElementStore
import app.videotimeline.VideoTimelineView
import app.util.dp
import app.widget.DragView
import app.widget.RulerView
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R

class TimelineAdapter(val trackIndex: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: SelectionListener? = null

    /**
     * n elements give 2n + 3 items: the start pad at 0, gaps at odd positions 1 to 2n + 1,
     * elements at even positions 2 to 2n, and the end pad at 2n + 2. Two elements give 7 items.
     */
    override fun getItemCount(): Int =
        ElementStore.getBucketSize(trackIndex) * 2 + 3

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> VIEW_TYPE_START_PADDING
            // This is checked before the even/odd split, because the last position, 2n + 2, is
            // even.
            itemCount - 1 -> VIEW_TYPE_END_PADDING
            else -> if (position % 2 == 0) VIEW_TYPE_ELEMENT else VIEW_TYPE_DRAG
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // Holders are reused, and a view that was dragged may still carry the offsets the drag
        // left on it.
        itemView.translationX = 0f
        itemView.translationY = 0f

        when {
            position == 0 || position == itemCount - 1 -> {
                val paddingHolder = holder as PaddingViewHolder
                ViewCompat.setElevation(paddingHolder.itemView, 0f)
            }

            position % 2 == 0 -> {
                val elementHolder = holder as ElementViewHolder

                // Position 2 maps to index 0, and position 4 to index 1.
                val elementIndex = position / 2 - 1
                val element = ElementStore.getElementAt(trackIndex, elementIndex)

                element?.let {
                    elementHolder.element = it
                    // These are hidden first, so nothing from an earlier binding stays shown by
                    // itself. A null element leaves the holder as it was.
                    elementHolder.iconView.visibility = View.INVISIBLE
                    elementHolder.dragHandle.visibility = View.INVISIBLE
                    elementHolder.labelView.visibility = View.INVISIBLE
                    elementHolder.bindElement()
                }
            }

            else -> {
                val dragHolder = holder as DragViewHolder

                if (
                    position == getFirstGapPosition() ||
                    position == getSecondGapPosition()
                ) {
                    ViewCompat.setElevation(itemView, 4f)
                    // This value is set after the 4f call, so it is the elevation the handle
                    // keeps.
                    dragHolder.itemView.elevation = dp(2f)
                } else {
                    ViewCompat.setElevation(itemView, 3f)
                }

                val layoutParams =
                    RecyclerView.LayoutParams(
                        0,
                        TimelineView.itemWidth,
                    )

                // 0 marks a plain gap. TimelineTouchCallback reads DragView.dragType back to
                // decide which edge of the selection to clamp.
                var handleType = 0

                // Only the two gaps flanking the selection act as handles. Every gap is a
                // thumbnail wide, as the row decoration (GridSpacingDecoration mode 3) expects.
                when (position) {
                    getFirstGapPosition() -> {
                        layoutParams.width = VideoTimelineView.thumbWidth
                        handleType = 1
                    }

                    getSecondGapPosition() -> {
                        layoutParams.width = VideoTimelineView.thumbWidth
                        handleType = 2
                    }

                    else -> {
                        layoutParams.width = VideoTimelineView.thumbWidth
                    }
                }

                dragHolder.itemView.layoutParams = layoutParams
                dragHolder.dragView.setDragType(handleType)

                if (handleType == 1 || handleType == 2) {
                    dragHolder.dragView.setOnTouchListener(
                        ElementTouchListener(this, dragHolder, position)
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_START_PADDING -> {
                PaddingViewHolder(
                    RulerView(
                        TimelineView.itemWidth,
                        5,
                    )
                )
            }

            VIEW_TYPE_DRAG -> {
                DragViewHolder(
                    DragView(
                        TimelineView.itemWidth,
                        5,
                    )
                )
            }

            VIEW_TYPE_END_PADDING -> {
                PaddingViewHolder(
                    RulerView(
                        TimelineView.itemWidth,
                        1,
                    )
                )
            }

            else -> {
                ElementViewHolder(
                    LayoutInflater.from(MainApplication.appContext)
                        .inflate(
                            R.layout.element_view,
                            null,
                            false,
                        ) as RelativeLayout
                )
            }
        }

    /**
     * Returns -1 when nothing is selected, or when indexOfElement gives -1 for this track.
     */
    fun getSelectedIndex(): Int {
        val selectedElement = ElementStore.instance.timelineView!!.selectedElement ?: return -1
        return ElementStore.indexOfElement(trackIndex, selectedElement)
    }

    fun getFirstGapPosition(): Int {
        return if (ElementStore.instance.timelineView!!.selectedElement != null && getSelectedIndex() != -1) {
            // This is the gap just before the element. A selected index of 1 puts the element at
            // position 4, so its gaps are 3 and 5; with no selection here both methods return -1
            // and no gap becomes a handle.
            getSelectedIndex() * 2 + 1
        } else -1
    }

    fun getSecondGapPosition(): Int {
        return if (ElementStore.instance.timelineView!!.selectedElement != null && getSelectedIndex() != -1) {
            getFirstGapPosition() + 2
        } else -1
    }

    companion object {
        private const val VIEW_TYPE_START_PADDING = 2
        private const val VIEW_TYPE_ELEMENT = 1
        /**
         * Values 0 and 1 match the itemViewType branches in TimelineTouchCallback.onChildDraw, so
         * changing them changes how gaps and elements move when dragged.
         */
        private const val VIEW_TYPE_DRAG = 0
        private const val VIEW_TYPE_END_PADDING = 3
    }
}
