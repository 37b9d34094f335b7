// Stand-in name for appcompat's MenuBuilder.Callback as the shrinker renamed it (MultiHandler's action menu callbacks).
package app.menu

typealias MenuCallbacks = androidx.appcompat.view.menu.MenuBuilder.Callback
