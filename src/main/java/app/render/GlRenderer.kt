/*
 * Provides the base type for the renderers plus the static helpers their constructors call. The
 * helpers turn float arrays into direct buffers for glVertexAttribPointer, read shader text from a
 * raw resource, compile it, and link two shaders into a program. They throw only when GL hands
 * back a zero object handle, which it does when object creation fails.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import app.timeline.Video
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

abstract class GlRenderer {
    abstract fun draw(video: Video, textureId: Int, timestamp: Long)

    companion object {
        @JvmStatic fun toFloatBuffer(vertexData: FloatArray): FloatBuffer {
            // Each float takes 4 bytes, so an 8-float quad needs 32. GL requires direct memory in
            // native byte order, and position is reset to 0 so GL reads from the first float.
            val buffer = ByteBuffer.allocateDirect(vertexData.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            buffer.put(vertexData, 0, vertexData.size)
            buffer.position(0)
            return buffer
        }

        // Renamed on the JVM because it would otherwise compile to the same companion method
        // signature as toFloatBuffer(FloatArray).
        @JvmName("floatArrayToFloatBuffer")
        fun FloatArray.toFloatBuffer(): FloatBuffer = toFloatBuffer(this)

        @JvmStatic fun linkProgram(vertexShader: Int, fragmentShader: Int): Int {
            val program = GLES20.glCreateProgram()
            if (program != 0) {
                GLES20.glAttachShader(program, vertexShader)
                GLES20.glAttachShader(program, fragmentShader)
                GLES20.glLinkProgram(program)
                return program
            }
            throw RuntimeException("Create Program Failed!" + GLES20.glGetError())
        }

        @JvmStatic fun compileShader(shaderType: Int, text: String): Int {
            val shader = GLES20.glCreateShader(shaderType)
            if (shader != 0) {
                GLES20.glShaderSource(shader, text)
                GLES20.glCompileShader(shader)
                return shader
            }
            throw RuntimeException("Create Shader Failed!" + GLES20.glGetError())
        }

        @JvmStatic fun readRawResource(context: Context, id: Int): String {
            val builder = StringBuilder()
            try {
                BufferedReader(InputStreamReader(context.resources.openRawResource(id))).use { buf ->
                    while (true) {
                        var line = buf.readLine() ?: break
                        // readLine strips line terminators, so the newline is put back; this keeps
                        // line-based shader syntax such as preprocessor directives and // comments
                        // on separate lines.
                        line += "\n"
                        builder.append(line)
                    }
                }
            } catch (e: IOException) {
                // On a read error the text read so far, possibly empty, is still returned and
                // passed to compileShader as is.
                e.printStackTrace()
            }

            return builder.toString()
        }
    }
}
