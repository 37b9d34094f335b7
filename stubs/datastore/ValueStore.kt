// Stand-in for androidx.datastore's DataStore interface: only the members CallbackAdapter overrides.
package datastore

import kotlinx.coroutines.flow.Flow

interface ValueStore<T> {
    val data: Flow<T>
    suspend fun updateData(transform: suspend (T) -> T): T
}
