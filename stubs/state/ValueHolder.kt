// Stand-in for the Firebase Auth holder of the token refresher: only the value CallbackAdapter reads.
package state

interface ValueHolder {
    val value: Any?
}
