// Stand-in for the collector of a kotlinx Flow.map operator (its mapping is lost): only the constructor CallbackAdapter calls; no behaviour.
package flows

import kotlinx.coroutines.flow.FlowCollector

class MappingCollector(downstream: FlowCollector<Any?>, kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
