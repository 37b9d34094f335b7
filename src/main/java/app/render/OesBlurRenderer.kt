/*
 * Draws one frame of an external OES texture as a quad sized to the clip's output frame. A matrix
 * built from the clip's rotation, offset, scale and extra rotation places the quad. The
 * constructor compiles the program and looks up its locations once, so it needs a current GL
 * context. draw then only binds state and issues one triangle strip, always with the blur uniform
 * at 0.
 */
package app.render

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import app.timeline.Video
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R
import java.nio.FloatBuffer
import kotlin.math.max

class OesBlurRenderer : GlRenderer() {
    var program = -1
    var positionLocation = -1
    var textureCoordLocation = -1
    /**
     * Texture v is 1 at the bottom vertices and 0 at the top, which flips the image vertically
     * relative to the vertex order.
     */
    val textureCoordBuffer: FloatBuffer = TEXTURE_COORDS.toFloatBuffer()
    var samplerLocation = -1
    var matrixLocation = -1
    var blurLocation = -1

    companion object {
        val TEXTURE_COORDS = floatArrayOf(
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
        )
    }

    init {
        val vs = compileShader(GLES20.GL_VERTEX_SHADER, readRawResource(MainApplication.appContext, R.raw.fragment_shader2))
        val fs = compileShader(GLES20.GL_FRAGMENT_SHADER, readRawResource(MainApplication.appContext, R.raw.cursor_shader_cursor_png))
        program = linkProgram(vs, fs)
        blurLocation = GLES20.glGetUniformLocation(program, "blur")
        positionLocation = GLES20.glGetAttribLocation(program, "position")
        textureCoordLocation = GLES20.glGetAttribLocation(program, "textureCoordinate")
        samplerLocation = GLES20.glGetUniformLocation(program, "textureSampler")
        matrixLocation = GLES20.glGetUniformLocation(program, "transformMatrix")
    }

    override fun draw(video: Video, textureId: Int, presentationTimeUs: Long) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // A 90 or 270 degree clip gets swapped width and height, so after the rotation below the
        // quad comes out in output orientation; e.g. 1920x1080 at 90 becomes a 1080x1920 quad that
        // ends up 1920 wide.
        var t = video.originalRotation % 180
        val w = if (t == 0) video.outputFrameWidth else video.outputFrameHeight
        val h = if (t == 0) video.outputFrameHeight else video.outputFrameWidth
        val positionBuffer = floatArrayOf(
            -w.toFloat() / 2, -h.toFloat() / 2,
            w.toFloat() / 2, -h.toFloat() / 2,
            -w.toFloat() / 2, h.toFloat() / 2,
            w.toFloat() / 2, h.toFloat() / 2
        ).toFloatBuffer()
        GLES20.glUseProgram(program)
        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer)
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        val matrix = FloatArray(16)
        // The projection is a square of side max(width, height), e.g. -960..960 on both axes for
        // 1920x1080, so the frame fits whichever way it is turned.
        t = max(video.outputFrameWidth, video.outputFrameHeight)
        Matrix.orthoM(matrix, 0, -t / 2f, t / 2f, -t / 2f, t / 2f, -1f, 1f)
        Matrix.rotateM(matrix, 0, video.originalRotation.toFloat(), 0f, 0f, -1f)
        val scaleRatio = video.scaleRatio
        // The offset is applied before the rotation, so each branch swaps or negates it. After
        // rotating, every case moves the quad by (translateX, -translateY)/scaleRatio. E.g. at 90
        // with translateX 100, translateY 0 and scaleRatio 2, (0, 50) turns clockwise into (50,
        // 0). Any other rotation gets no offset.
        when (video.originalRotation) {
            90 -> {
                Matrix.translateM(matrix, 0, video.translateY / scaleRatio, video.translateX / scaleRatio, 0f)
            }
            180 -> {
                Matrix.translateM(matrix, 0, -video.translateX / scaleRatio, video.translateY / scaleRatio, 0f)
            }
            270 -> {
                Matrix.translateM(matrix, 0, -video.translateY / scaleRatio, -video.translateX / scaleRatio, 0f)
            }
            0 -> {
                Matrix.translateM(matrix, 0, video.translateX / scaleRatio, -video.translateY / scaleRatio, 0f)
            }
        }
        // Scaling follows the translate in the matrix, so it acts on the vertices first and leaves
        // the offset itself unscaled.
        Matrix.scaleM(matrix, 0, video.scaleRatio, video.scaleRatio, 1f)
        Matrix.rotateM(matrix, 0, video.adjustRotation.toFloat(), 0f, 0f, -1f)
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0)
        GLES20.glUniform1i(samplerLocation, 0)
        GLES20.glUniform1f(blurLocation, 0.0f)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glFlush()
    }
}
