// Stand-in name for appcompat's MenuBuilder as the shrinker renamed it (talralin CallbackAdapter's window menu callbacks).
package menu

typealias MenuModel = androidx.appcompat.view.menu.MenuBuilder
