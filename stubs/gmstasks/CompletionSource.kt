// Stand-in for the Tasks-style completion holder (its task) that TaskRunner kind 25 completes; no behaviour.
package gmstasks

class CompletionSource {
    var task: Any? = null
}
