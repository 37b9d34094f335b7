// Stand-in name for Flutter's MethodChannel.MethodCallHandler as the shrinker renamed it (MultiHandler's method call role).
package app.channel

typealias MethodCallHandler = io.flutter.plugin.common.MethodChannel.MethodCallHandler
