// Stand-in for androidx.core's InputContentInfoCompat (its impl field): only what TaggedDispatcher.commitContent reads; no behaviour.
package androidxcore

class InputContent {
    var impl: Any? = null
}
