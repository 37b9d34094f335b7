// Stand-in for ExoPlayer's flag-set builder held by DelegateDispatcher tag 13; no behaviour.
package D1

class G_2(tag: Int) {
    fun b(flag: Int) {}
}
