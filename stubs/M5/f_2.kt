// Stand-in for the camera plugin's binary messenger type that TaskRunner kind 4 casts to: type only.
package M5

class f_2
