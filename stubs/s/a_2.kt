// Stand-in for firebase-components' Deferred.DeferredHandler as TaskRunner kind 22 holds it; type only.
package s

interface a_2
