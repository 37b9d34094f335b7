// Stand-in for an entry of androidx.core's MenuHostHelper provider list: only the provider's selection check MultiHandler's menu item callback makes; no behaviour.
package androidxcore

class ProviderEntry(val provider: Provider) {
    class Provider {
        fun handlesSelection(): Boolean = false
    }
}
