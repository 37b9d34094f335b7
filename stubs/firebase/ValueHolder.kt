// Stand-in for the Firebase Auth holder of the token refresher: only the value CallbackAdapter reads.
package firebase

interface ValueHolder {
    val value: Any?
}
