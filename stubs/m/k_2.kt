// Stand-in for appcompat's MenuBuilder.Callback as TaggedDispatcher lists it as a supertype; its Toolbar roles are not kept, so no member.
package m

interface k_2
