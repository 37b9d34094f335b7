/*
 * Draws one frame of an external OES texture as a quad sized to the clip's output frame. The quad
 * is turned by the clip's original rotation, then offset, scaled and turned again by its
 * adjustment rotation. This class never compiles a shader or fills texCoordBuffer. So program, the
 * locations and that buffer must be assigned before draw, which otherwise throws on the lateinit
 * buffer.
 */
package app.render

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import app.timeline.Video
import java.nio.FloatBuffer

class VideoRenderer : GlRenderer() {
    lateinit var texCoordBuffer: FloatBuffer
    var program = 0
    var positionLocation = 0
    var textureCoordLocation = 0
    var samplerLocation = 0
    var matrixLocation = 0

    companion object {
        /**
         * v is 1 at the bottom vertices, flipping the image vertically against the vertex order.
         */
        val TEXTURE_COORDS = floatArrayOf(
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
        )
    }

    override fun draw(video: Video, textureId: Int, presentationTimeUs: Long) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // For 90 or 270 the quad takes swapped dimensions so the rotation turns it back; e.g.
        // 1920x1080 at 90 is drawn as 1080x1920 and, once turned, exactly fills the -960..960 by
        // -540..540 projection.
        val rotation = video.originalRotation % 180
        val frameWidth = if (rotation == 0) video.outputFrameWidth else video.outputFrameHeight
        val frameHeight = if (rotation == 0) video.outputFrameHeight else video.outputFrameWidth
        val halfWidth = frameWidth.toFloat() / 2
        val halfHeight = frameHeight.toFloat() / 2
        val vertexData = floatArrayOf(
            -halfWidth, -halfHeight,
            halfWidth, -halfHeight,
            -halfWidth, halfHeight,
            halfWidth, halfHeight
        )
        val vertexBuffer = vertexData.toFloatBuffer()
        GLES20.glUseProgram(program)
        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        val matrix = FloatArray(16)
        val w = video.outputFrameWidth
        val h = video.outputFrameHeight
        // The projection matches the output frame's own width and height, so the frame fills the
        // viewport.
        Matrix.orthoM(matrix, 0, -w / 2f, w / 2f, -h / 2f, h / 2f, -1f, 1f)
        Matrix.rotateM(matrix, 0, video.originalRotation.toFloat(), 0f, 0f, -1f)
        val originalRotation = video.originalRotation
        val translateX: Float
        val translateY: Float
        // The offset is applied before the rotation, so each branch rotates it back. After
        // rotating, every listed case moves the quad by (translateX, -translateY) in projection
        // units, not divided by scale. Any other rotation gets no offset.
        if (originalRotation != 0) {
            if (originalRotation == 90) {
                translateX = video.translateY
                translateY = video.translateX.toFloat()
            } else if (originalRotation == 180) {
                translateX = -video.translateX.toFloat()
                translateY = video.translateY.toFloat()
            } else if (originalRotation == 270) {
                translateX = -video.translateY.toFloat()
                translateY = -video.translateX.toFloat()
            } else {
                translateX = 0f
                translateY = 0f
            }
        } else {
            translateX = video.translateX.toFloat()
            translateY = -video.translateY.toFloat()
        }
        Matrix.translateM(matrix, 0, translateX, translateY, 0f)
        val scale = video.scaleRatio
        // Scale and the adjustment rotation act on the vertices before the offset, so both happen
        // about the quad's centre.
        Matrix.scaleM(matrix, 0, scale, scale, 1f)
        Matrix.rotateM(matrix, 0, video.adjustRotation.toFloat(), 0f, 0f, -1f)
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0)
        GLES20.glUniform1i(samplerLocation, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glFlush()
    }
}
