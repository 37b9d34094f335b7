// Stand-in for Kotlin's EnumEntries, which the app's EnumEntriesList implements (the real one is sealed): a list of enum constants.
package kotlinstdlib

interface EnumEntries<T> : List<T>
