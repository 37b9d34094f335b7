// Stand-in name for appcompat's MenuPresenter.Callback as the shrinker renamed it (talralin CallbackAdapter's window menu callbacks).
package menu

typealias MenuCallback = androidx.appcompat.view.menu.MenuPresenter.Callback
