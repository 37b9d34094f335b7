// Stand-in for the Tasks-style completion holder (its task in b) that TaskRunner kind 25 completes; no behaviour.
package com.talralin.flutterlocalnotifications

class d_2 {
    var b: Any? = null
}
