// Stand-in for the merged interface of TaggedDispatcher.transform (an identity function); which interface really declared it is unknown.
package unidentified

interface FrameTransformer {
    fun transform(t: ResponseFrame?): ResponseFrame?
}
