// Stand-in for camera_android's error value (code, message, details) read by TaggedDispatcher.onFailure; no behaviour.
package cameraandroid

class CameraException(val code: String?, val message: String?, val details: String?)
