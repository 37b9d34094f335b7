// Stand-in for the counter object datatransport's loadClientMetrics passes to its cursor lambda (kind 11); no behaviour.
package app.surface

class Counter(kind: Int)
