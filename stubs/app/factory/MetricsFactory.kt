// Stand-in for the merged interface of TaggedDispatcher.transform (an identity function); which interface really declared it is unknown.
package app.factory

import app.frame.ResponseFrame

interface MetricsFactory {
    fun transform(t: ResponseFrame?): ResponseFrame?
}
