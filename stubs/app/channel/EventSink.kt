// Stand-in name for Flutter's EventChannel.EventSink as the shrinker renamed it (MultiHandler's event stream roles).
package app.channel

typealias EventSink = io.flutter.plugin.common.EventChannel.EventSink
