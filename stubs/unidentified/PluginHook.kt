// Stand-in for an unidentified library interface MultiHandler lists as a supertype; it calls no member of it.
package unidentified

interface PluginHook
