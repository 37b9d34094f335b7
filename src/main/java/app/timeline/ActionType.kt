package app.timeline

/** The edits made to the clips; code is what Dart sends with selectVideoAction. */
enum class ActionType(val code: Int) {
    Split(0), Copy(1), AddScale(2), Delete(3), Transfer(4), Volume(5), Speed(6), Add(7)
}
