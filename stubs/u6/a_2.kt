// Stand-in for Kotlin's EnumEntries as the shrinker renamed it (the real one is sealed): a list of enum constants.
package u6

interface a_2<T> : List<T>
