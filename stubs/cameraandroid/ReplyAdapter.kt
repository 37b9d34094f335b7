// Stand-in for the camera plugin's pigeon reply adapter that TaskRunner kind 4 creates; no behaviour.
package cameraandroid

class ReplyAdapter(val reply: Any?, val channelName: String, val kind: Int)
