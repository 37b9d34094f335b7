package app.mediapicker

/** Told the picker's items after they change. */
interface OnItemsChangedListener {
    fun onItemsChanged(list: List<*>?)
}
