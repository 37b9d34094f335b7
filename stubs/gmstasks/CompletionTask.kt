// Stand-in for the Tasks-style task TaskRunner kind 25 completes with a result or an exception; no behaviour.
package gmstasks

class CompletionTask {
    fun setResult(result: Any?) {}

    fun setException(exception: Exception) {}
}
