// Stand-in for the camera plugin's pigeon reply adapter that TaskRunner kind 4 creates; no behaviour.
package Q5

class w_2(val reply: Any?, val channelName: String, val kind: Int)
