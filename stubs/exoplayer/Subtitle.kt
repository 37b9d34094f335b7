// Stand-in for the ExoPlayer internal that TaggedDispatcher.invoke tag 26 passes on: type only.
package exoplayer

class Subtitle
