// Stand-in for firebase-components' Provider as TaskRunner kinds 22 and 23 use it; no behaviour.
package v4

interface a_2 {
    fun get(): Any?
}
