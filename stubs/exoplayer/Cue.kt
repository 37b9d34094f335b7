// Stand-in for the ExoPlayer internal that TaggedDispatcher.invoke tag 24 passes on: type only.
package exoplayer

class Cue
