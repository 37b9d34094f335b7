// Stand-in for CameraX's internal SessionConfig (the list-of-error-listeners form): only what MultiHandler kind 8 reads.
package camerax

interface SessionSettings {
    val errorListeners: List<Any?>

    fun surfaces(): List<Any?>
}
