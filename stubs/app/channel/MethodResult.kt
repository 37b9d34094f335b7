// Stand-in name for Flutter's MethodChannel.Result as the shrinker renamed it (MultiHandler's method call role).
package app.channel

typealias MethodResult = io.flutter.plugin.common.MethodChannel.Result
