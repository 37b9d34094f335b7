// Stand-in for the ExoPlayer internal whose owner's track info TaggedDispatcher.invoke tag 25 passes on; no behaviour.
package exoplayer

class ConfigWrapper(val owner: Owner) {
    class Owner(val trackInfo: TrackInfo)
}
