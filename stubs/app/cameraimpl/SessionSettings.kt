// Stand-in for CameraX's internal SessionConfig (the list-of-error-listeners form): only what MultiHandler kind 8 reads.
package app.cameraimpl

interface SessionSettings {
    val errorListeners: List<Any?>

    fun surfaces(): List<Any?>
}
