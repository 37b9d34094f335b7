// Stand-in for kotlinx.coroutines' FlowCollector that TaggedDispatcher.n passes on: type only.
package M6

interface e_2<T>
