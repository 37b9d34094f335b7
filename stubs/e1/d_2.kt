// Stand-in for Play Billing's BillingResult that DelegateDispatcher.onPurchasesUpdated receives: type only.
package e1

class d_2
