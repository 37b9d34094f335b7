// Stand-in for the ExoPlayer internal that TaggedDispatcher.invoke tag 23 passes on: type only.
package exoplayer

class MediaFrame
