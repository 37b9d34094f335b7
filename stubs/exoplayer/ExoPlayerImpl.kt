// Stand-in for ExoPlayer's internal player (ExoPlayerImpl) state that TaskRunner kind 28 updates; no behaviour.
package exoplayer

import com.google.android.exoplayer2.Timeline

class ExoPlayerImpl(var playbackInfo: PlaybackInfo) {
    var pendingOperationAcks = 0
    var pendingDiscontinuityReason = 0
    var pendingDiscontinuity = false
    var pendingPlayWhenReadyChangeReason = 0
    var maskingWindowIndex = 0
    var maskingWindowPositionMs = 0L
    val mediaSourceHolderSnapshots = ArrayList<Any?>()
    val period = Timeline.Period()

    /**
     * This body is empty, so nothing is stored or reported, unlike ExoPlayer, where this call
     * replaces the playback info and notifies listeners.
     */
    fun updatePlaybackInfo(info: PlaybackInfo, reason: Int, playWhenReadyChangeReason: Int, discontinuity: Boolean, discontinuityReason: Int, positionMs: Long, index: Int, repeat: Boolean) {}
}
