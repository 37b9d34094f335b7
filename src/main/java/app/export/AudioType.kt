package app.export

/** Where a piece of the editor's sound comes from: a clip's own audio, music, or a recording. */
enum class AudioType {
    FILM, MUSIC, RECORD
}
