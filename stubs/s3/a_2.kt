// Stand-in for ExoPlayer's assertion helper that TaskRunner kind 28 calls.
package s3

object a_2 {
    fun n(expression: Boolean) {
        check(expression)
    }
}
