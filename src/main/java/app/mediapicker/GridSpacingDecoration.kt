/*
 * Sets the spacing around each item of a RecyclerView according to mode. Modes 0 to 2 pad every
 * side evenly, and the fallback mode pads only top and bottom. Mode 3 lays out one timeline row.
 * Odd items overlap their neighbours, and even items get gaps scaled from element start times and
 * from the gaps between elements, read from the row's linked list in ElementStore. Items around
 * the selected element then get their own offsets. Mode 3 reads ElementStore, its timelineView and
 * AppRuntime during layout, so that state must be ready before the row is laid out.
 */
package app.mediapicker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.audio.ElementStore
import app.timeline.start
import app.editortimeline.TimelineView
import app.runtime.AppRuntime
import app.videotimeline.VideoTimelineView
import kotlin.math.ceil

/**
 * mode picks the spacing scheme: 0, 1 and 2 are the grids, 3 is timeline rows, and any other value
 * gives vertical spacing only.
 */
class GridSpacingDecoration(val mode: Int): RecyclerView.ItemDecoration() {

    /**
     * Every branch calls super first, which resets outRect to zero, so any side a branch does not
     * assign stays 0.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (mode) {
            0 -> {
                super.getItemOffsets(outRect, view, parent, state)
                val space = app.util.dp(2.0f).toInt()
                outRect.set(space, space, space, space)
            }
            1 -> {
                super.getItemOffsets(outRect, view, parent, state)
                val space = app.util.dp(1.0f).toInt()
                outRect.set(space, space, space, space)
            }
            2 -> {
                super.getItemOffsets(outRect, view, parent, state)
                val space = app.util.dp(1.0f).toInt()
                outRect.set(space, space, space, space)
            }
            3 -> {
                super.getItemOffsets(outRect, view, parent, state)
                // The parent's parent must be a RecyclerView. row is this row's position there and
                // is used as the ElementStore row.
                val rowList = parent.parent as RecyclerView
                val row = rowList.getChildAdapterPosition(parent)
                // i is the item's adapter position inside this row. Odd positions are spacer-like
                // items, and even positions from 2 on map to list slots.
                val i = parent.getChildAdapterPosition(view)

                // 奇数项左右各偏移半个缩略图宽度
                if (i % 2 == 1) {
                    // Odd items get a negative half thumb width on both sides so that they overlap
                    // their neighbours. For example, a thumbWidth of 40 gives left = right = -20.
                    outRect.left = -VideoTimelineView.thumbWidth / 2
                    outRect.right = outRect.left
                }

                // With a bucket size of 3, lastIndex becomes 6 and then 8 for even items.
                // Positions 2, 4 and 6 get gap offsets, while position 0 and position 8 keep zero.
                var lastIndex = 2 * ElementStore.getBucketSize(row)
                if (i % 2 == 0 && i != 0) {
                    lastIndex += 2
                    if (i != lastIndex) {
                        // 按元素的起始时间和与下一个元素的间隙设置左右偏移
                        val slotIndex = (i / 2) - 1
                        var current = ElementStore.buckets[row]
                        var n = 0
                        // Walks the linked list from the row head. If the list is shorter than
                        // slotIndex, current ends up null and no gap is set.
                        while (current != null && n != slotIndex) {
                            current = current.next
                            n++
                        }
                        if (current != null) {
                            if (current.prior == null) {
                                // Only the head element, which has no prior, is pushed right by
                                // its start. For example, a start of 2,500,000 and a frameWidth of
                                // 50 give 2.5 × 50 = 125.
                                val s = current.element.start / 1e6f * VideoTimelineView.frameWidth
                                outRect.left = ceil(s).toInt()
                            }
                            val next = current.next
                            // The gap runs from this element's end (start + effectiveDuration) to
                            // the next element's start, or to totalDuration for the last element.
                            // For example, a start of 1e6, a duration of 2e6 and a next start of
                            // 4.5e6 give 1.5.
                            val s = if (next == null) {
                                (AppRuntime.totalDuration() - (current.element.start + current.element.effectiveDuration)) / 1e6f
                            } else {
                                (next.element.start - (current.element.start + current.element.effectiveDuration)) / 1e6f
                            }
                            // The result is rounded up, so a gap of 1.5 with a frameWidth of 50
                            // gives a right offset of 75.
                            outRect.right = ceil(s * VideoTimelineView.frameWidth).toInt()
                        }
                    }
                }

                // 选中元素两侧的项特殊处理
                val timelineView = ElementStore.instance.timelineView!!
                // When the selected element sits in this row, the offsets below replace those set
                // above for the three items around it.
                timelineView.selectedElement?.also {
                    if (it.row == row && row == it.row) {
                        // indexOfElement returns -1 when the element is not found, which the check
                        // below handles. The walk stops at that index.
                        val indexOfElement = ElementStore.indexOfElement(row, it)
                        var node = ElementStore.buckets[row]
                        var n = 0
                        while (node != null && n != indexOfElement) {
                            node = node.next
                            n++
                        }
                        if (indexOfElement != -1) {
                            val selectedNode = node!!
                            // For the selected element at index k, item 2k+1 lies before it, item
                            // 2k+2 is the element itself and item 2k+3 lies after it. With k = 1,
                            // these are items 3, 4 and 5. The item before is pulled a full thumb
                            // width to the left, and it also carries the start offset when the
                            // element is the head.
                            if (i == (indexOfElement + 1) * 2 - 1) {
                                if (selectedNode.prior == null) {
                                    val s = selectedNode.element.start / 1e6f * VideoTimelineView.frameWidth
                                    outRect.left = ceil(s).toInt() + -VideoTimelineView.thumbWidth
                                } else {
                                    outRect.left = -VideoTimelineView.thumbWidth
                                }
                                outRect.right = 0
                            }

                            // The item after keeps the usual gap to the next element or to the
                            // end, minus a full thumb width.
                            if (i == (indexOfElement + 1) * 2 + 1) {
                                outRect.left = 0
                                val nextNode = selectedNode.next
                                val s: Float
                                s = if (nextNode == null) {
                                    (AppRuntime.totalDuration() - (selectedNode.element.start + selectedNode.element.effectiveDuration)) / 1e6f * VideoTimelineView.frameWidth
                                } else {
                                    (nextNode.element.start - (selectedNode.element.start + selectedNode.element.effectiveDuration)) / 1e6f * VideoTimelineView.frameWidth
                                }
                                outRect.right = ceil(s).toInt() + -VideoTimelineView.thumbWidth
                            }

                            // The selected element's own item gets no horizontal offset.
                            if (i == (indexOfElement + 1) * 2) {
                                outRect.left = 0
                                outRect.right = 0
                            }
                        }
                    }
                }
            }
            else -> {
                super.getItemOffsets(outRect, view, parent, state)
                // The fallback mode sets only the vertical spacing, with equal top and bottom.
                outRect.top = TimelineView.itemSpacing
                outRect.bottom = outRect.top
            }
        }
    }
}
