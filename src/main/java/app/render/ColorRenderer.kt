/*
 * Renders a texture as a full-screen quad through one of two shader pairs, chosen by mode at
 * construction, and passes three fixed floats to it as uniforms. init picks the geometry buffers
 * and the program, then stores the three uniform locations in generic slots. Because of those
 * slots, draw runs the same code for either pair. The constructor makes GL calls, so both it and
 * draw need the same GL context current.
 */
package app.render

import android.opengl.GLES20
import android.opengl.Matrix
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R
import app.timeline.Video
import java.nio.FloatBuffer

class ColorRenderer(mode: Int, red: Float, green: Float, blue: Float) : GlRenderer() {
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

    /**
     * These generic slots hold the H, S, V locations or the R, G, B locations depending on mode,
     * and draw fills them from red, green and blue in that order.
     */
    @JvmField
    var uniform1Location = -1

    @JvmField
    var uniform2Location = -1

    @JvmField
    var uniform3Location = -1

    @JvmField
    val vertexBuffer: FloatBuffer

    @JvmField
    val texCoordBuffer: FloatBuffer

    /**
     * Read only during construction to pick the shader pair; draw never consults it.
     */
    @JvmField
    val mode: Int

    @JvmField
    val red: Float

    @JvmField
    val green: Float

    @JvmField
    val blue: Float

    /**
     * Each val is assigned exactly once on every path through init, as Kotlin requires; the two
     * buffer vals are assigned inside the branches.
     */
    init {
        this.mode = mode
        this.red = red
        this.green = green
        this.blue = blue
        // Mode 1 uses the R/G/B shader pair, every other mode the H/S/V one
        if (mode != 1) {
            this.vertexBuffer = toFloatBuffer(sVertices)
            this.texCoordBuffer = toFloatBuffer(sTexCoords)
            val program = linkProgram(compileShader(GLES20.GL_VERTEX_SHADER, readRawResource(MainApplication.appContext, R.raw.color_hsv_vertex)), compileShader(GLES20.GL_FRAGMENT_SHADER, readRawResource(MainApplication.appContext, R.raw.color_hsv_fragment)))
            this.program = program
            this.positionLocation = GLES20.glGetAttribLocation(program, "position")
            this.textureCoordLocation = GLES20.glGetAttribLocation(this.program, "textureCoordinate")
            this.samplerLocation = GLES20.glGetUniformLocation(this.program, "textureSampler")
            this.matrixLocation = GLES20.glGetUniformLocation(this.program, "transformMatrix")
            // For example, ColorRenderer(0, 0.5f, 1f, 1f) later sends 0.5 to H, 1 to S and 1 to V;
            // with mode 1 the same arguments go to R, G and B.
            this.uniform1Location = GLES20.glGetUniformLocation(this.program, "H")
            this.uniform2Location = GLES20.glGetUniformLocation(this.program, "S")
            this.uniform3Location = GLES20.glGetUniformLocation(this.program, "V")
        } else {
            // The Alt arrays hold the same numbers as sVertices and sTexCoords, so both modes draw
            // an identical quad and only the program differs.
            this.vertexBuffer = toFloatBuffer(sVerticesAlt)
            this.texCoordBuffer = toFloatBuffer(sTexCoordsAlt)
            val program = linkProgram(compileShader(GLES20.GL_VERTEX_SHADER, readRawResource(MainApplication.appContext, R.raw.color_rgb_vertex)), compileShader(GLES20.GL_FRAGMENT_SHADER, readRawResource(MainApplication.appContext, R.raw.color_rgb_fragment)))
            this.program = program
            this.positionLocation = GLES20.glGetAttribLocation(program, "position")
            this.textureCoordLocation = GLES20.glGetAttribLocation(this.program, "textureCoordinate")
            this.samplerLocation = GLES20.glGetUniformLocation(this.program, "textureSampler")
            this.matrixLocation = GLES20.glGetUniformLocation(this.program, "transformMatrix")
            this.uniform1Location = GLES20.glGetUniformLocation(this.program, "R")
            this.uniform2Location = GLES20.glGetUniformLocation(this.program, "G")
            this.uniform3Location = GLES20.glGetUniformLocation(this.program, "B")
        }
    }

    /**
     * Steps run in order: clear to opaque black, bind the program and both attribute arrays, bind
     * the input texture to unit 0, set the uniforms, then draw a four-vertex strip and flush.
     */
    override fun draw(video: Video, textureId: Int, timestamp: Long) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(this.program)
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer)
        GLES20.glEnableVertexAttribArray(this.positionLocation)
        GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer)
        GLES20.glEnableVertexAttribArray(this.textureCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        val matrix = FloatArray(16)
        // Same fixed matrix as in the adjust renderer, with x and y unchanged and z negated.
        Matrix.orthoM(matrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f)
        GLES20.glUniformMatrix4fv(this.matrixLocation, 1, false, matrix, 0)
        GLES20.glUniform1i(this.samplerLocation, 0)
        // A slot holding -1 makes glUniform1f do nothing, leaving that shader input at zero, GL's
        // initial uniform value.
        GLES20.glUniform1f(this.uniform1Location, this.red)
        GLES20.glUniform1f(this.uniform2Location, this.green)
        GLES20.glUniform1f(this.uniform3Location, this.blue)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glFlush()
    }

    companion object {
        @JvmField
        val sVertices = floatArrayOf(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f)

        @JvmField
        val sTexCoords = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)

        @JvmField
        val sVerticesAlt = floatArrayOf(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f)

        @JvmField
        val sTexCoordsAlt = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)
    }
}
