// Stand-in for a source of events whose role the shrinker lost: DelegateDispatcher's other stream role casts to it.
package events

interface EventSource
