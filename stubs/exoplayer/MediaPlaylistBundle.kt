// Stand-in for ExoPlayer HLS's media playlist bundle reloaded by TaskRunner kind 8; no behaviour.
package exoplayer

import android.net.Uri

class MediaPlaylistBundle {
    var loadPending = false

    fun loadPlaylistImmediately(uri: Uri) {}
}
