// Stand-in for the ExoPlayer internal that TaggedDispatcher.invoke tags 27-29 write: only the fields they set; no behaviour.
package exoplayer


class Session {
    var uploadData: Any? = null
    var decoderInfo: DecoderInfo? = null
    var totalFrames = 0
    var totalSamples = 0
}
