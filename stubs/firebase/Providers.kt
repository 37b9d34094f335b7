// Stand-ins for firebase-components' OptionalProvider and LazySet: only the fields TaskRunner kinds 22 and 23 use; no behaviour.
package firebase

class OptionalProvider {
    var handler: DeferredHandler? = null
    var delegate: Any? = null

    companion object {
        val EMPTY_PROVIDER: Any? = null
    }
}

class LazySet {
    var providers: Any? = null
    var actualSet: Any? = null
}
