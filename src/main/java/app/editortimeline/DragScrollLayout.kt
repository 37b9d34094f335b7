/*
 * Lets a single child be scrolled both ways, one axis per gesture. Touches are watched in
 * onInterceptTouchEvent until startDrag picks an axis past the slop; from then on onTouchEvent
 * moves the content along that axis only, clamped to the child's overflow. On release the
 * VelocityTracker's speed on that axis starts an OverScroller fling, which computeScroll steps
 * each frame until it ends. scroller and velocityTracker are lateinit and must be assigned before
 * the first touch, or reading them throws.
 */
package app.editortimeline

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewGroup
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.max

/** The axis the current drag moves along, chosen by its first move past the touch slop. */
enum class ScrollOrientation { NONE, HORIZONTAL, VERTICAL }

/**
 * Scrolls its one child both ways: a drag moves the content along the axis it started on, and a
 * fling goes on with the scroller. scrollState is 0 at rest, 1 while dragged and 2 while flinging.
 */
open class DragScrollLayout(context: Context) : ViewGroup(context) {

    /**
     * Stays NONE from each ACTION_DOWN until startDrag picks an axis; while it is not NONE,
     * touches are intercepted from children.
     */
    var orientation = ScrollOrientation.NONE
    lateinit var scroller: OverScroller
    lateinit var velocityTracker: VelocityTracker
    var touchSlop = 0
    var maximumFlingVelocity = 0
    var minimumFlingVelocity = 0
    var scrollState = 0

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The child gets exactly this width or its minimum width, whichever is larger, and any
        // height it asks for, so both maxScrollX and maxScrollY can be above zero.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        val child = getChildAt(0) ?: return
        child.measure(
            MeasureSpec.makeMeasureSpec(max(measuredWidth, child.minimumWidth), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0) ?: return
        child.layout(0, 0, child.measuredWidth, child.measuredHeight)
    }

    /**
     * The child's overflow past this view, floored at 0, so a narrower or missing child cannot
     * scroll.
     */
    private fun maxScrollX() = max(0, (getChildAt(0)?.measuredWidth ?: 0) - width)

    private fun maxScrollY() = max(0, (getChildAt(0)?.measuredHeight ?: 0) - height)

    /** Picks the axis once the finger has moved past the slop; true when a drag starts. */
    private fun startDrag(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        val dy = ev.y - downY
        // A move of exactly touchSlop on both axes still counts as a tap.
        if (abs(dx) <= touchSlop && abs(dy) <= touchSlop) return false
        // Ties go vertical: dx = 12, dy = -12 gives VERTICAL.
        orientation = if (abs(dx) > abs(dy)) ScrollOrientation.HORIZONTAL else ScrollOrientation.VERTICAL
        // Starts the deltas from here so that the first scroll does not jump by the slop already
        // crossed.
        lastX = ev.x
        lastY = ev.y
        scrollState = 1
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                orientation = ScrollOrientation.NONE
                velocityTracker.clear()
                // A touch during a fling stops it where it is and sets the state back to rest.
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                    scrollState = 0
                }
            }
            // Returns on the move that crosses the slop, so from then on the gesture goes to
            // onTouchEvent.
            MotionEvent.ACTION_MOVE -> if (orientation == ScrollOrientation.NONE) return startDrag(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> orientation = ScrollOrientation.NONE
        }
        velocityTracker.addMovement(ev)
        return orientation != ScrollOrientation.NONE
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        velocityTracker.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (orientation == ScrollOrientation.NONE && !startDrag(ev)) return true
                if (orientation == ScrollOrientation.HORIZONTAL) {
                    // Content moves against the finger: scrollX 100 with lastX 300 and ev.x 280
                    // gives 120, then it is clamped to 0..maxScrollX().
                    scrollTo((scrollX + lastX - ev.x).toInt().coerceIn(0, maxScrollX()), scrollY)
                } else {
                    scrollTo(scrollX, (scrollY + lastY - ev.y).toInt().coerceIn(0, maxScrollY()))
                }
                lastX = ev.x
                lastY = ev.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Speed in pixels per second, capped at maximumFlingVelocity; it is negated below
                // because scrolling runs opposite to the finger, and the axis not dragged gets 0.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity.toFloat())
                val vx = if (orientation == ScrollOrientation.HORIZONTAL) -velocityTracker.xVelocity.toInt() else 0
                val vy = if (orientation == ScrollOrientation.VERTICAL) -velocityTracker.yVelocity.toInt() else 0
                // A release at or below minimumFlingVelocity just stops, and then the state is set
                // to rest.
                if (abs(vx) > minimumFlingVelocity || abs(vy) > minimumFlingVelocity) {
                    scrollState = 2
                    scroller.fling(scrollX, scrollY, vx, vy, 0, maxScrollX(), 0, maxScrollY())
                    postInvalidateOnAnimation()
                } else {
                    scrollState = 0
                }
                orientation = ScrollOrientation.NONE
                velocityTracker.clear()
            }
        }
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidateOnAnimation()
        } else if (scrollState == 2) {
            scrollState = 0
        }
    }
}
