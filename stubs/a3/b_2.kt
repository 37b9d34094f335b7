// Stand-in for ExoPlayer HLS's playlist bundle reloaded by TaskRunner kind 8; no behaviour.
package a3

import android.net.Uri

class b_2 {
    var z = false

    fun b(uri: Uri) {}
}
