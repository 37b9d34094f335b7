/*
 * Pairs a Video with its external texture id and its SurfaceTexture.
 */
package app.render

import android.graphics.SurfaceTexture
import app.timeline.Video

class VideoTexture(var video: Video, val textureId: Int, val surfaceTexture: SurfaceTexture?) {

}
