// Stand-in for the kotlinx.coroutines collector wrapper DelegateDispatcher.n builds around its collector; no behaviour.
package k6

class z(val collector: M6.e_2<Any?>, val kind: Int) : M6.e_2<Any?>
