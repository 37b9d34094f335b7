// Stand-in for ExoPlayer RTSP's OPTIONS response holder built by TaskRunner kind 9; type only.
package exoplayer

class RtspOptionsResponse(methods: Any?)
