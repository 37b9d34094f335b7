// Stand-in for the collector a kotlinx Flow operator wraps around its downstream collector (the operator is lost): only the constructor that CallbackAdapter.collect and DelegateDispatcher.collect call; no behaviour.
package coroutines

import kotlinx.coroutines.flow.FlowCollector

class MappingCollector(downstream: FlowCollector<Any?>, kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
