package app.audio

/** Keys of ElementStore.listeners: each view that redraws when the elements change. */
object ActionKind {
    const val ELEMENT = "element"
    const val RULER = "ruler"
    const val VIDEO = "video"
}
