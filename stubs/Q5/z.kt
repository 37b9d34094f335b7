// Stand-in for the camera plugin's pigeon codec holder that TaskRunner kind 4 reads; no behaviour.
package Q5

class z {
    companion object {
        @JvmField val d: Any? = null
    }
}
