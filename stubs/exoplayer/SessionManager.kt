// Stand-in for the ExoPlayer internal that TaggedDispatcher's extra constructors take and ignore: type only.
package exoplayer

class SessionManager
