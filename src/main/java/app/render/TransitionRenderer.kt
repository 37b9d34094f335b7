/*
 * Draws a 2D texture over the full viewport and applies time-based entry and exit transitions
 * taken from the shared playback track list. For a presentation time it finds the first clip whose
 * entry window covers it and the first clip whose exit window covers it. Each match gives a
 * squared progress value. That clip's start or end transfer type then picks a fill colour and an
 * effect: fading the V or Alpha uniform, scaling, or sliding the quad. An entry and an exit effect
 * can combine in one frame because they share the same matrix and uniforms.
 */
package app.render

import android.opengl.GLES20
import android.opengl.Matrix
import app.audio.PlaybackController
import app.timeline.TransferType
import app.timeline.Video
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R
import java.nio.FloatBuffer

class TransitionRenderer : GlRenderer() {
    var program = -1
    var positionLocation = -1
    var textureCoordLocation = -1
    var samplerLocation = -1
    var matrixLocation = -1
    var hueLocation = 1
    var saturationLocation = 1
    var valueLocation = 1
    var alphaLocation = 1
    val vertexBuffer: FloatBuffer
    val texCoordBuffer: FloatBuffer
    /**
     * Each transition lasts 250000 units of presentation time unless the clip is too short, as the
     * halving rule below shows.
     */
    val transitionDurationUs = 250000L

    companion object {
        val VERTEX_COORDS = floatArrayOf(-1f,-1f, 1f,-1f, -1f,1f, 1f,1f)
        val TEXTURE_COORDS = floatArrayOf(0f,0f, 1f,0f, 0f,1f, 1f,1f)
    }

    init {
        vertexBuffer = VERTEX_COORDS.toFloatBuffer()
        texCoordBuffer = TEXTURE_COORDS.toFloatBuffer()
        val vs = compileShader(GLES20.GL_VERTEX_SHADER, readRawResource(MainApplication.appContext, R.raw.transition_vertex))
        val fs = compileShader(GLES20.GL_FRAGMENT_SHADER, readRawResource(MainApplication.appContext, R.raw.transition_fragment))
        program = linkProgram(vs, fs)
        positionLocation = GLES20.glGetAttribLocation(program, "position")
        textureCoordLocation = GLES20.glGetAttribLocation(program, "textureCoordinate")
        samplerLocation = GLES20.glGetUniformLocation(program, "textureSampler")
        matrixLocation = GLES20.glGetUniformLocation(program, "transformMatrix")
        hueLocation = GLES20.glGetUniformLocation(program, "H")
        saturationLocation = GLES20.glGetUniformLocation(program, "S")
        valueLocation = GLES20.glGetUniformLocation(program, "V")
        alphaLocation = GLES20.glGetUniformLocation(program, "Alpha")
    }

    override fun draw(video: Video, textureId: Int, presentationTimeUs: Long) {
        GLES20.glUseProgram(program)
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer)
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        val transformMatrix = FloatArray(16)
        // With these bounds the projection is the identity, so the unit quad fills the viewport
        // and a translation of 2 moves it one full width or height.
        Matrix.orthoM(transformMatrix, 0, -1f, 1f, -1f, 1f, -1f, 1f)
        val H = 1f
        val S = 1f
        var V = 1f
        var Alpha = 1f
        val clips = PlaybackController.instance.tracks
        for (clip in clips) {
            // A clip whose cut is shorter than two full transitions gets half its cut duration
            // instead; e.g. cutDuration 400000 gives 200000, while 1000000 keeps 250000.
            val trimDuration = if (transitionDurationUs * 2 > clip.cutDuration) clip.cutDuration / 2 else transitionDurationUs
            if (presentationTimeUs < clip.start + trimDuration && clip.start <= presentationTimeUs) {
                // Squared progress rises from 0 at the clip start to 1 at the end of the window,
                // so the effect starts slowly; e.g. start 1000000, window 250000 and time 1125000
                // give 0.25.
                V = Math.pow((presentationTimeUs - clip.start).toDouble() / trimDuration, 2.0).toFloat()
                if (clip.startTransferType == TransferType.White) {
                    GLES20.glClearColor(1f,1f,1f,1f)
                } else {
                    GLES20.glClearColor(0f,0f,0f,1f)
                }
                // Clearing happens only inside a transition window, so the fill colour shows
                // wherever the scaled, shifted or faded quad does not cover.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                // transition-in effect, selected by the position of the transfer type
                when (clip.startTransferType.ordinal) {
                    // Branches that do not use V reset it to 1, so only case 1 passes it to the
                    // uniform. Case 3 grows the quad from nothing, 4 shrinks it from double size,
                    // and 5 to 8 slide it in from the right, left, top and bottom. With V at 0.25,
                    // case 5 starts the quad 1.5 units right, three quarters of the width. An
                    // ordinal above 8 throws.
                    0 -> {
                        V = 1f
                    }
                    1 -> {
                    }
                    2 -> {
                        Alpha = V
                        V = 1f
                    }
                    3 -> {
                        Matrix.scaleM(transformMatrix, 0, V, V, 1f)
                        V = 1f
                    }
                    4 -> {
                        Matrix.scaleM(transformMatrix, 0, 2 - V, 2 - V, 1f)
                        V = 1f
                    }
                    5 -> {
                        val offset = (1 - V) * 2
                        Matrix.translateM(transformMatrix, 0, if (offset > 2f) 2f else offset, 0f, 0f)
                        V = 1f
                    }
                    6 -> {
                        Matrix.translateM(transformMatrix, 0, (1 - V) * -2, 0f, 0f)
                        V = 1f
                    }
                    7 -> {
                        val offset = (1 - V) * 2
                        Matrix.translateM(transformMatrix, 0, 0f, if (offset > 2f) 2f else offset, 0f)
                        V = 1f
                    }
                    8 -> {
                        Matrix.translateM(transformMatrix, 0, 0f, (1 - V) * -2, 0f)
                        V = 1f
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                // Only the first clip whose entry window matches is applied.
                break
            }
        }
        // The exit window is the last stretch of the clip's playbackDuration, while its length
        // still comes from cutDuration as on entry.
        val clip = PlaybackController.instance.tracks.find { clip ->
            clip.run {
                val threshold = if (transitionDurationUs * 2 > cutDuration) cutDuration / 2 else transitionDurationUs
                start + (playbackDuration - threshold) <= presentationTimeUs && presentationTimeUs < start + playbackDuration
            }
        }
        clip?.let { currentClip ->
            val threshold = if (transitionDurationUs * 2 > currentClip.cutDuration) currentClip.cutDuration / 2 else transitionDurationUs
            if (currentClip.start + (currentClip.playbackDuration - threshold) <= presentationTimeUs && presentationTimeUs < currentClip.start + currentClip.playbackDuration) {
                // Squared remaining time falls from 1 to 0 as the clip end nears; e.g. start 0,
                // playbackDuration 2000000, threshold 250000 and time 1900000 give 0.16.
                val progress = Math.pow((currentClip.start + currentClip.playbackDuration - presentationTimeUs).toDouble() / threshold, 2.0).toFloat()
                if (currentClip.endTransferType == TransferType.White) {
                    GLES20.glClearColor(1f,1f,1f,1f)
                } else {
                    GLES20.glClearColor(0f,0f,0f,1f)
                }
                // This clear replaces any entry fill chosen above when both windows match.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                // transition-out effect, selected by the position of the transfer type
                when (currentClip.endTransferType.ordinal) {
                    // Exit cases mirror the entry ones: 1 fades V, 2 fades Alpha, 3 shrinks
                    // towards nothing, 4 grows towards double size, and 5 to 8 slide out left,
                    // right, down and up. The matrix may already hold an entry transform, so both
                    // multiply together.
                    0 -> {
                    }
                    1 -> {
                        V = progress
                    }
                    2 -> {
                        Alpha = progress
                    }
                    3 -> {
                        Matrix.scaleM(transformMatrix, 0, progress, progress, 1f)
                    }
                    4 -> {
                        Matrix.scaleM(transformMatrix, 0, 2 - progress, 2 - progress, 1f)
                    }
                    5 -> {
                        val offset = (1 - progress) * -2
                        Matrix.translateM(transformMatrix, 0, if (offset < -2f) -2f else offset, 0f, 0f)
                    }
                    6 -> {
                        Matrix.translateM(transformMatrix, 0, (1 - progress) * 2, 0f, 0f)
                    }
                    7 -> {
                        val offset = (1 - progress) * -2
                        Matrix.translateM(transformMatrix, 0, 0f, if (offset < -2f) -2f else offset, 0f)
                    }
                    8 -> {
                        Matrix.translateM(transformMatrix, 0, 0f, (1 - progress) * 2, 0f)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, transformMatrix, 0)
        GLES20.glUniform1i(samplerLocation, 0)
        // H and S are always 1; V and Alpha stay 1 when no window matches.
        GLES20.glUniform1f(hueLocation, H)
        GLES20.glUniform1f(saturationLocation, S)
        GLES20.glUniform1f(valueLocation, V)
        GLES20.glUniform1f(alphaLocation, Alpha)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glFlush()
    }
}
