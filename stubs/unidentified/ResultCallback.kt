// Stand-in for a Flutter plugin's pigeon result callback posted by TaskRunner kinds 2 and 3; no behaviour.
package unidentified

class ResultCallback {
    fun onResult(value: Any?) {}
}
