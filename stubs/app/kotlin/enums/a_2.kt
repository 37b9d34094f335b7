// Stand-in for Kotlin's EnumEntries as the shrinker renamed it (the real one is sealed): a list of enum constants.
package app.kotlin.enums

interface a_2<T> : List<T>
