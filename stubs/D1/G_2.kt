// Stand-in for ExoPlayer's flag-set builder held by TaggedDispatcher tag 13; no behaviour.
package D1

class G_2(tag: Int) {
    fun b(flag: Int) {}
}
