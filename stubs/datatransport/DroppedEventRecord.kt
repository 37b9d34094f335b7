// Stand-in for datatransport's ClientMetrics, the result of TaggedDispatcher.execute tag 16; no behaviour.
package datatransport

class DroppedEventRecord
