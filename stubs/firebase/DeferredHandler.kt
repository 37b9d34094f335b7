// Stand-in for firebase-components' Deferred.DeferredHandler as TaskRunner kind 22 holds it; type only.
package firebase

interface DeferredHandler
