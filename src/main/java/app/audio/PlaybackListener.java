package app.audio;

/**
 * Receives playback events. Progress reports position and total duration together.
 */
public interface PlaybackListener {
    void onComplete();

    void onError(String message);

    void onProgress(long position, long duration);

    void onReady();
}
