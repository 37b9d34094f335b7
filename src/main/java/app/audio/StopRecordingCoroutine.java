/*
 * Stops the shared recorder and settles the recorded file on the IO dispatcher, where
 * StopRecordingLauncher starts it. It clears the holder's recording flag, stops and releases the
 * AudioRecord, and deletes the file unless keepFile is set. It then launches
 * NotifyStoppedCoroutine on the main dispatcher to reply to Flutter.
 */
package app.audio;

import android.media.AudioRecord;

import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class StopRecordingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * When false, the file at filePath is deleted after the recorder is released.
     */
    public final boolean keepFile;
    public final String filePath;
    public final MethodChannel.Result callback;

    public StopRecordingCoroutine(boolean keep, String path, MethodChannel.Result callback, Continuation completion) {
        super(2, completion);
        this.keepFile = keep;
        this.filePath = path;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StopRecordingCoroutine(this.keepFile, this.filePath, this.callback, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((StopRecordingCoroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // lazyInstance creates the holder on first use and returns that same one on each later
        // call, so this reaches the recorder set up through the same holder.
        ChatRecorderHolder holder = (ChatRecorderHolder) ChatRecorderHolder.lazyInstance.getValue();
        holder.isRecording = false;
        AudioRecord recorder = holder.recorder;
        // A null recorder means there is nothing to stop, so stop and release are skipped; setting
        // it to null afterwards sends any later stop down that path.
        if (recorder != null) {
            recorder.stop();
            AudioRecord toRelease = holder.recorder;
            if (toRelease != null) {
                toRelease.release();
            }
            holder.recorder = null;
        }
        // Discard the recording unless the caller wants to keep it
        if (!keepFile) {
            // delete returns false for a missing file, so a second delete of the same path does
            // nothing.
            new File(filePath).delete();
        }
        return BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new NotifyStoppedCoroutine(callback, null));
    }
}
