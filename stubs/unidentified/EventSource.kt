// Stand-in for an unidentified source of events: DelegateDispatcher.onAttach's other stream role casts to it.
package unidentified

interface EventSource
