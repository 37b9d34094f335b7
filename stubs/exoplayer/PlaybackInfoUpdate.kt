// Stand-in for ExoPlayer's internal playback info update that TaskRunner kind 28 applies; no behaviour.
package exoplayer

class PlaybackInfoUpdate(val playbackInfo: PlaybackInfo) {
    var operationAcks = 0
    var positionDiscontinuity = false
    var discontinuityReason = 0
    var hasPlayWhenReadyChangeReason = false
    var playWhenReadyChangeReason = 0
}
