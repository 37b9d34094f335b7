// Stand-in for ExoPlayer's DASH time-offset callback and its DashMediaSource: only what talralin CallbackAdapter's load callbacks call; no behaviour.
package exoplayer

class TimeSyncTask {
    lateinit var source: DashMediaSource

    fun onResolved() {
    }
}

class DashMediaSource {
    fun processManifest(scanNeeded: Boolean) {
    }
}
