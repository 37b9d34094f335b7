// Stand-in for appcompat's MenuBuilder.Callback as DelegateDispatcher lists it as a supertype; its Toolbar roles are not kept, so no member.
package appcompat

interface MenuBuilderCallback
