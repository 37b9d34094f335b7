/*
 * Renders a texture as a full-screen quad through the adjust shader pair, passing six fixed floats
 * (hue, saturation, value, red, green, blue) to it as uniforms. The constructor reads both shader
 * sources from raw resources, compiles and links them, and caches the attribute and uniform
 * locations. After that, draw only binds state and issues one draw call per frame. Because the
 * constructor makes GL calls, the renderer must be built on a thread with a current GL context,
 * and that same context must be current whenever draw runs.
 */
package app.render

import android.opengl.GLES20
import android.opengl.Matrix
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R
import app.timeline.Video
import java.nio.FloatBuffer

class AdjustRenderer(hue: Float, saturation: Float, value: Float, red: Float, green: Float, blue: Float) : GlRenderer() {
    @JvmField
    var program = -1

    @JvmField
    var positionLocation = -1

    @JvmField
    var textureCoordLocation = -1

    @JvmField
    var samplerLocation = -1

    @JvmField
    var matrixLocation = -1

    @JvmField
    var hueLocation = -1

    @JvmField
    var saturationLocation = -1

    @JvmField
    var valueLocation = -1

    @JvmField
    var redLocation = -1

    @JvmField
    var greenLocation = -1

    @JvmField
    var blueLocation = -1

    /**
     * Built once from the companion arrays as direct native-order buffers and reused by every
     * draw, so vertex data is not rebuilt per frame.
     */
    @JvmField
    val vertexBuffer: FloatBuffer

    @JvmField
    val texCoordBuffer: FloatBuffer

    /**
     * The six adjustment values are vals, so they stay fixed for the instance's lifetime; changing
     * them means constructing a new renderer, which compiles and links the shaders again.
     */
    @JvmField
    val hue: Float

    @JvmField
    val saturation: Float

    @JvmField
    val value: Float

    @JvmField
    val red: Float

    @JvmField
    val green: Float

    @JvmField
    val blue: Float

    init {
        vertexBuffer = toFloatBuffer(sVertices)
        texCoordBuffer = toFloatBuffer(sTexCoords)
        this.hue = hue
        this.saturation = saturation
        this.value = value
        this.red = red
        this.green = green
        this.blue = blue
        val program = linkProgram(compileShader(GLES20.GL_VERTEX_SHADER, readRawResource(MainApplication.appContext, R.raw.adjust_vertex)), compileShader(GLES20.GL_FRAGMENT_SHADER, readRawResource(MainApplication.appContext, R.raw.adjust_fragment)))
        this.program = program
        positionLocation = GLES20.glGetAttribLocation(program, "position")
        textureCoordLocation = GLES20.glGetAttribLocation(this.program, "textureCoordinate")
        samplerLocation = GLES20.glGetUniformLocation(this.program, "textureSampler")
        matrixLocation = GLES20.glGetUniformLocation(this.program, "transformMatrix")
        // A location of -1 (name absent from the shader or removed by its compiler) is not an
        // error here; glUniform1f calls on -1 are ignored by GL.
        hueLocation = GLES20.glGetUniformLocation(this.program, "H")
        saturationLocation = GLES20.glGetUniformLocation(this.program, "S")
        valueLocation = GLES20.glGetUniformLocation(this.program, "V")
        redLocation = GLES20.glGetUniformLocation(this.program, "R")
        greenLocation = GLES20.glGetUniformLocation(this.program, "G")
        blueLocation = GLES20.glGetUniformLocation(this.program, "B")
    }

    override fun draw(video: Video, textureId: Int, timestamp: Long) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(this.program)
        // Two floats per vertex with stride 0, meaning tightly packed pairs read from the buffer's
        // current position, which toFloatBuffer left at 0.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer)
        GLES20.glEnableVertexAttribArray(this.positionLocation)
        GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer)
        GLES20.glEnableVertexAttribArray(this.textureCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        val matrix = FloatArray(16)
        // orthoM over -1..1 on every axis yields x and y scale 1 with no offset and z scale -1, so
        // the 2D clip-space quad passes through unchanged.
        Matrix.orthoM(matrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f)
        GLES20.glUniformMatrix4fv(this.matrixLocation, 1, false, matrix, 0)
        // Unit 0 matches the glActiveTexture(GL_TEXTURE0) call above, so the sampler reads the
        // bound textureId.
        GLES20.glUniform1i(this.samplerLocation, 0)
        GLES20.glUniform1f(this.hueLocation, this.hue)
        GLES20.glUniform1f(this.saturationLocation, this.saturation)
        GLES20.glUniform1f(this.valueLocation, this.value)
        GLES20.glUniform1f(this.redLocation, this.red)
        GLES20.glUniform1f(this.greenLocation, this.green)
        GLES20.glUniform1f(this.blueLocation, this.blue)
        // The four strip vertices (-1,-1), (1,-1), (-1,1), (1,1) form two triangles that cover the
        // whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glFlush()
    }

    companion object {
        @JvmField
        val sVertices = floatArrayOf(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f)

        /**
         * Paired with sVertices by index, so clip corner (-1,-1) samples texture coordinate (0,0)
         * and (1,1) samples (1,1).
         */
        @JvmField
        val sTexCoords = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)
    }
}
