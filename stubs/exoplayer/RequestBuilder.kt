// Stand-in for the ExoPlayer internal that TaggedDispatcher's tag-27 constructor takes and ignores: type only.
package exoplayer

class RequestBuilder
