// Stand-in for the ExoPlayer internal that TaggedDispatcher.invoke tags 22 and 25 pass on: type only.
package exoplayer

class TrackInfo
