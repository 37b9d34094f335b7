// Stand-in for CameraX's image capture error (error code and message) that TaskRunner kind 0 builds.
package A

class v_2(val code: Int, message: String) : Exception(message)
