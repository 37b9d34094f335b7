// Stand-in for kotlinx.coroutines' FlowCollector that DelegateDispatcher.n passes on: type only.
package M6

interface e_2<T>
