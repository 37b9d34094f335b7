// Stand-in for the holder whose value talralin CallbackAdapter kind 3 keeps (origin unknown); no behaviour.
package unidentified

class SourceHolder {
    var value: Any? = null
}
