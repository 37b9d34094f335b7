package app.audio

/** The kinds of media whose length DurationRegistry asks for. */
enum class MediaType {
    AUDIO
}
