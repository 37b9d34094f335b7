package app.audio;

import android.media.AudioRecord;

import kotlin.Lazy;
import kotlin.LazyKt;
import providers.InstanceProvider;

/**
 * Shared recorder state, reached through lazyInstance.
 */
public final class ChatRecorderHolder {
    public static final Lazy lazyInstance = LazyKt.lazy(new InstanceProvider(2));
    /**
     * This field is null once StopRecordingCoroutine has released the recorder.
     */
    public AudioRecord recorder;
    public boolean isRecording;
}
