// Stand-in for the reply handler TaggedDispatcher.onPurchasesUpdated passes to the pigeon reply adapter: type only.
package f1

class b_2(val kind: Int)
