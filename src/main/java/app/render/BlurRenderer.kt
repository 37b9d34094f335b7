/*
 * Builds a GL program from the element shader pair at construction and looks up its blur and alpha
 * uniform locations; its draw issues no GL calls.
 */
package app.render

import android.opengl.GLES20
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R
import app.timeline.Video

class BlurRenderer : GlRenderer() {
    @JvmField
    var program = -1

    @JvmField
    var blurLocation = -1

    @JvmField
    var alphaLocation = -1

    @JvmField
    val textureBuffer = toFloatBuffer(TEXTURE_COORDS)

    init {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, readRawResource(MainApplication.appContext, R.raw.element_vertex))
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, readRawResource(MainApplication.appContext, R.raw.element_fragment))
        this.program = linkProgram(vertexShader, fragmentShader)
        this.blurLocation = GLES20.glGetUniformLocation(this.program, "blur")
        this.alphaLocation = GLES20.glGetUniformLocation(this.program, "alpha")
    }

    override fun draw(video: Video, textureId: Int, timestamp: Long) {
    }

    companion object {
        /**
         * Unlike the quads in the adjust and color renderers, t is flipped here: the first two
         * pairs use t = 1 and the last two use t = 0.
         */
        @JvmField
        val TEXTURE_COORDS = floatArrayOf(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f)
    }
}
