/*
 * Starts the Flutter UI and hands its engine the app's native plugins, so that each channel they
 * serve has a handler before Dart first calls it.
 */
package com.axisera.tiaoyu

import app.audio.AudioPlugin
import app.audio.MediaPlugin
import app.audio.OssPlugin
import app.camera.CameraPlugin
import app.mediapicker.AlbumPlugin
import app.mediapicker.PhotoSelectorPlugin
import app.mediapicker.VideoSelectorPlugin
import app.player.PlayerPlugin
import app.video.plugin.EditorPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import pathprovider.PathProviderPlugin

/** The start: registers every plugin and platform view factory of the app on the engine. */
class MainActivity : FlutterActivity() {
    /**
     * FlutterActivity calls this once its engine exists; a plugin not added here leaves its
     * channels without a handler, and Dart's calls to them fail.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(MediaPlugin())
        // PathProviderPlugin is the one in this document, which answers the path_provider queries.
        flutterEngine.plugins.add(PathProviderPlugin())
        flutterEngine.plugins.add(OssPlugin())
        flutterEngine.plugins.add(AudioPlugin())
        flutterEngine.plugins.add(AlbumPlugin())
        flutterEngine.plugins.add(PhotoSelectorPlugin())
        flutterEngine.plugins.add(VideoSelectorPlugin())
        flutterEngine.plugins.add(PlayerPlugin())
        flutterEngine.plugins.add(CameraPlugin())
        flutterEngine.plugins.add(EditorPlugin())
    }
}
