// Stand-in for CameraX's image capture use case as TaskRunner kind 0 names it in its error text: type only.
package A

class u_2
