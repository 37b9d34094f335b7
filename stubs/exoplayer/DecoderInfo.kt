// Stand-in for the ExoPlayer internal that TaggedDispatcher.invoke tag 28 stores in a session: type only.
package exoplayer

class DecoderInfo
