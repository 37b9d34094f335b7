// Stand-in for ExoPlayer's BinarySearchSeeker.SeekTimestampConverter as TaggedDispatcher.indexAt names it: only the member it overrides.
package exoplayer

interface PositionProvider {
    fun indexAt(timestamp: Long): Long
}
