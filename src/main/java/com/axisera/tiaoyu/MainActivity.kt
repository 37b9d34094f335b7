package com.axisera.tiaoyu

import app.audio.MediaPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import pathprovider.PathProviderPlugin

/** The start: registers every plugin and platform view factory of the app on the engine. */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(MediaPlugin())
        flutterEngine.plugins.add(PathProviderPlugin())
    }
}
