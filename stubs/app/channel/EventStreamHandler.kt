// Stand-in name for Flutter's EventChannel.StreamHandler as the shrinker renamed it (MultiHandler's event stream roles).
package app.channel

typealias EventStreamHandler = io.flutter.plugin.common.EventChannel.StreamHandler
