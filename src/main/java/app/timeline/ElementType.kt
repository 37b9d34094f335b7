package app.timeline

/** The kinds of overlay element on the editor's timeline; value is the code Dart sends. */
enum class ElementType(val value: Int) {
    Music(0), Audio(1), Filter(2), Image(3), Text(4);

    companion object {
        fun fromCode(code: Int): ElementType = values().first { it.value == code }
    }
}
