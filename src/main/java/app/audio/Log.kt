package app.audio

/** The upload listeners' log: one message under the tag "Upload". */
object Log {
    fun e(message: String) {
        android.util.Log.e("Upload", message)
    }
}
