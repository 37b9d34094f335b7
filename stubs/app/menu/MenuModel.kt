// Stand-in name for appcompat's MenuBuilder as the shrinker renamed it (MultiHandler's action menu callbacks).
package app.menu

typealias MenuModel = androidx.appcompat.view.menu.MenuBuilder
