// Stand-in for ExoPlayer RTSP's OPTIONS response holder built by TaskRunner kind 9; type only.
package z4

class c_2(methods: Any?)
