// Stand-in for CameraX's internal CameraCaptureSessionCompat base implementation (pre-API 28), which the shrinker also named
// io.flutter.plugin.editing.g_2; that name is the app's own class here, so this is a same-named factory taking the session and
// executor MultiHandler's kind 11 constructor passes; no behaviour.
package io.flutter.plugin.editing

import android.hardware.camera2.CameraCaptureSession
import app.compat.HandlerExecutor

fun g_2(session: CameraCaptureSession, executor: HandlerExecutor): Any? = null
