// Stand-in for firebase-components' Provider as TaskRunner kinds 22 and 23 use it; no behaviour.
package firebase

interface Provider {
    fun get(): Any?
}
