// Stand-in for an unidentified library callback interface CallbackAdapter lists as a supertype; it calls no member of it.
package unidentified

interface MenuListener
