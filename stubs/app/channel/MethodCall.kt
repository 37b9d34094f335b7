// Stand-in name for Flutter's MethodCall as the shrinker renamed it (MultiHandler's method call role).
package app.channel

typealias MethodCall = io.flutter.plugin.common.MethodCall
