// Stand-in for androidx.window's WindowLayoutInfo as passed by TaskRunner kind 7; type only.
package androidxwindow

class WindowLayoutInfo
