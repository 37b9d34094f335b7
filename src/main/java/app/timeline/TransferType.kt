package app.timeline

/**
 * The transition between two clips; code is what Dart sends. TransitionRenderer picks the effect
 * by ordinal: none, fade from black, fade through white, zoom in, zoom out, and slides from the
 * right, left, bottom and top.
 */
enum class TransferType(val code: Int) {
    None(0), Black(1), White(2), ZoomIn(3), ZoomOut(4), SlideLeft(5), SlideRight(6), SlideUp(7), SlideDown(8)
}
