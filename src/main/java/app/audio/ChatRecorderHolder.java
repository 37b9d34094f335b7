package app.audio;

import android.media.AudioRecord;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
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
    /**
     * Called on the main thread after each read of the voice loop with the level (0 to 100) and the
     * time recorded so far in microseconds.
     */
    public static Function2<? super Double, ? super Long, Unit> onVolumeChanged;
}
