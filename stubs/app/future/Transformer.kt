// Stand-in for CameraX's AsyncFunction as the merged interface of TaggedDispatcher.apply names it: only the member it overrides.
package app.future

import app.pending.PendingResult

interface Transformer {
    fun apply(input: Any?): PendingResult<*>
}
