// Stand-in for an unidentified appcompat interface DelegateDispatcher lists as a supertype; it overrides no member of it.
package appcompat

interface UnidentifiedInterface
