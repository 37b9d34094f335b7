package app.util

import android.util.TypedValue
import com.axisera.tiaoyu.MainApplication

/** Pixels for a length in dp on this device's screen. */
fun dp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, MainApplication.appContext.resources.displayMetrics)

/** A colour resource of the app. */
fun colorOf(id: Int): Int = MainApplication.appContext.getColor(id)

/** The screen's width in pixels. */
fun screenWidth(): Int = MainApplication.appContext.resources.displayMetrics.widthPixels
