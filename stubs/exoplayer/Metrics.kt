// Stand-in for the ExoPlayer internal whose counts TaggedDispatcher.invoke's last branch adds to a session; no behaviour.
package exoplayer

class Metrics {
    val frameCount = 0
    val sampleCount = 0
}
