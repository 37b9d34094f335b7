package app.audio;

/**
 * Receives an upload's events. Progress reports the bytes sent and the total together.
 */
public interface UploadCallback {
    void onFailure();

    void onError(String message);

    void onProgress(long sent, long total);

    void onSuccess();
}
