// Stand-in for kotlinx.coroutines' Flow as DelegateDispatcher implements it (collect renamed n); no behaviour.
package M6

interface d_2<T> {
    suspend fun n(collector: e_2<T>)
}
