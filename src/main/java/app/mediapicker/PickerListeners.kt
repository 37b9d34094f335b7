package app.mediapicker

/** Told when a scan has filled the grid, with the number of items found. */
interface OnInitDataListener {
    fun onDataInitialized(count: Int)
}

/** Told when a cell's preview area is tapped, with the cell's path. */
interface OnClickedListener {
    fun onClicked(path: String)
}

/** Told the path of a picked item ("" when the pick is cleared). */
interface OnSelectedListener {
    fun onPathSelected(path: String)
}

/** Told when the camera cell of a grid is tapped. */
interface OnSelectedCameraListener {
    fun onCameraSelected()
}
