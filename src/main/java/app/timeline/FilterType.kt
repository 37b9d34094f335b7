package app.timeline

import app.render.AdjustRenderer
import app.render.ColorRenderer
import app.render.GlRenderer

/** The colour filters; value is the code Dart sends. */
enum class FilterType(val value: Int) {
    None(0), Gray(1), Warm(2), Cool(3), Vivid(4);

    companion object {
        fun fromCode(code: Int): FilterType = values().first { it.value == code }

        /** The GL pass that draws type over a frame; it must be made on a thread with a current GL context. */
        fun createRenderer(type: FilterType): GlRenderer = when (type) {
            None -> ColorRenderer(0, 1f, 1f, 1f)
            Gray -> ColorRenderer(0, 1f, 0f, 1f)
            Warm -> ColorRenderer(1, 1.1f, 1f, 0.85f)
            Cool -> ColorRenderer(1, 0.85f, 1f, 1.1f)
            Vivid -> AdjustRenderer(1f, 1.3f, 1.1f, 1f, 1f, 1f)
        }
    }
}
