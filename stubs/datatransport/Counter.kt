// Stand-in for the counter object datatransport's loadClientMetrics passes to its cursor lambda (kind 11); no behaviour.
package datatransport

class Counter(kind: Int)
