// Stand-in for the reply handler DelegateDispatcher.onPurchasesUpdated passes to the pigeon reply adapter: type only.
package f1

class b_2(val kind: Int)
