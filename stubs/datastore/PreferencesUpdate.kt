// Stand-in for the updateData lambda of androidx.datastore's PreferenceDataStore: only the constructor CallbackAdapter calls; no behaviour.
package datastore

import kotlin.coroutines.Continuation

class PreferencesUpdate(transform: suspend (Any?) -> Any?, completion: Continuation<Any?>?) : suspend (Any?) -> Any? {
    override suspend fun invoke(p1: Any?): Any? = null
}
