// Stand-in for Play Billing's BillingResult that TaggedDispatcher.onPurchasesUpdated receives: type only.
package e1

class d_2
