package app.editortimeline

import app.util.dp

object TimelineDimens {
    /** Height of the time ruler. */
    val rowHeight: Int = dp(20f).toInt()
}
