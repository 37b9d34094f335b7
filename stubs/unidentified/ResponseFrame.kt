// Stand-in for the value TaggedDispatcher.transform passes through unchanged; no behaviour.
package unidentified

class ResponseFrame
