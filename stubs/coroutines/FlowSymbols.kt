// Stand-in for kotlinx.coroutines' internal NULL symbol that a StateFlow stores for null: only the marker MultiHandler compares with.
package coroutines

object FlowSymbols {
    val NULL = Any()
}
