// Stand-in for the camera plugin's reply holder that TaskRunner kind 4 creates; no behaviour.
package cameraandroid

class ReplyHolder(val kind: Int)
