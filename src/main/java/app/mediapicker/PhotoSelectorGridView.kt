/*
 * A four-column RecyclerView grid that builds its own PhotoAdapter during construction and hands
 * it the listeners and the selection limit it was given. The constructor arguments are also kept
 * in private fields, and the getters return them unchanged. Code holding the view can therefore
 * reach the same listener objects it was created with, even though the adapter reports selections
 * through its own dispatcher.
 */
package app.mediapicker

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.DelegateDispatcher
import com.axisera.tiaoyu.R

internal class PhotoSelectorGridView(
    context: Context,
    onInitDataListener: OnInitDataListener,
    onClickedListener: OnClickedListener,
    onSelectedListener: DelegateDispatcher,
    onSelectedCameraListener: OnSelectedCameraListener,
    maxSelectCount: Int
) : RecyclerView(context, null) {
    /**
     * These fields are only read by the getters below; the adapter receives its own references in
     * init.
     */
    private val onInitDataListener: OnInitDataListener = onInitDataListener
    private val onClickedListener: OnClickedListener = onClickedListener
    private val onSelectedListener: DelegateDispatcher = onSelectedListener
    private val onSelectedCameraListener: OnSelectedCameraListener = onSelectedCameraListener

    private val maxSelectCount :Int = maxSelectCount


    init {
        // The adapter's selection callback is a DelegateDispatcher wrapping this view, not
        // onSelectedListener. onSelectedListener reaches callers only through
        // getOnSelectedListener.
        val adapter = PhotoAdapter(context, onInitDataListener, onClickedListener, DelegateDispatcher(this, 0), onSelectedCameraListener, maxSelectCount)
        setAdapter(adapter)
        setBackgroundColor(app.util.colorOf(R.color.colorTransparent))
        // Changes to the items do not change the RecyclerView's own size.
        setHasFixedSize(true)
        isNestedScrollingEnabled = false
        // Four cells per row; because the camera cell is at position 0, the first row holds the
        // camera and three photos.
        setLayoutManager(GridLayoutManager(context, 4))
        clipToPadding = false
        addItemDecoration(GridSpacingDecoration(1))
    }

    public fun getMaxSelectCount() :Int{
        return maxSelectCount
    }

    public fun getOnClickedListener(): OnClickedListener {
        return onClickedListener
    }

    public fun getOnInitDataListener(): OnInitDataListener {
        return onInitDataListener
    }

    public fun getOnSelectedCameraListener(): OnSelectedCameraListener {
        return onSelectedCameraListener
    }

    /**
     * Returns the listener passed to the constructor, not the dispatcher the adapter calls on each
     * selection change.
     */
    public fun getOnSelectedListener(): DelegateDispatcher {
        return onSelectedListener
    }

}
