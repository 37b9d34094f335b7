// Stand-in for ExoPlayer's VideoFrameReleaseHelper.DisplayHelper.Listener: only the call talralin CallbackAdapter's register makes; no behaviour.
package exoplayer

import android.view.Display

interface DisplayListener {
    fun onDisplayChanged(display: Display?)
}
