// Stand-in for the interface of talralin CallbackAdapter's empty onStateChanged/onValueChanged (origin unknown): only those members.
package unidentified

interface ViewStateListener {
    fun onStateChanged(state: Int)

    fun onValueChanged(value: Int)
}
