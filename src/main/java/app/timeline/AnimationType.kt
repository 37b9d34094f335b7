package app.timeline

/**
 * An element's entrance animation; value is the code Dart sends. VideoFilterRenderer picks the
 * effect by ordinal: none, fade in, grow, shrink, slide down, slide right, spin, flash.
 */
enum class AnimationType(val value: Int) {
    None(0), FadeIn(1), Grow(2), Shrink(3), SlideDown(4), SlideRight(5), Spin(6), Flash(7);

    companion object {
        fun fromCode(code: Int): AnimationType = values().first { it.value == code }
    }
}
