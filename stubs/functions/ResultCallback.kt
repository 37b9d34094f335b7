// Stand-in name for Kotlin's Function1 as the shrinker renamed it: a function of one value.
package functions

typealias ResultCallback = (Any?) -> Any?
