package app.audio

/** Keys of ElementStore.listeners: each view that redraws when the elements change, and the music's PCM. */
object ActionKind {
    const val AUDIO = "audio"
    const val ELEMENT = "element"
    const val RULER = "ruler"
    const val VIDEO = "video"
}
