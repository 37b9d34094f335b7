// Stand-in for Flutter TextInputPlugin's InputTarget (type as ordinal + 1, id; the third argument is the merged-class kind): only what talralin CallbackAdapter reads; no behaviour.
package flutter

class TargetInfo(val type: Int, val id: Int, kind: Int)
