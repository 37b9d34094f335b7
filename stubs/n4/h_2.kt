// Stand-in for the Tasks-style task TaskRunner kind 25 completes with a result (i) or an exception (j); no behaviour.
package n4

class h_2 {
    fun i(result: Any?) {}

    fun j(exception: Exception) {}
}
