/*
 * Copies a recorded audio file into the device's shared Music collection on a background thread
 * and reports where it was stored. ExportAudioLauncher or ForwardPathLauncher launches it on
 * Dispatchers.getIO(). invokeSuspend then inserts a pending MediaStore row, streams the source
 * bytes into it, publishes the row and reads back its path. It then launches NotifyPathCoroutine
 * on the main dispatcher to answer the Flutter callback. The order matters: the row must exist
 * before it can be opened, and it must be written before it is made visible.
 */
package app.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.axisera.tiaoyu.MainApplication;
import com.axisera.tiaoyu.R;

import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Copies the file at filePath into a new MediaStore audio entry. It then hands the entry's "_data"
 * path to NotifyPathCoroutine with the main dispatcher, or hands "" if no path was found.
 */
public final class ExportAudioFile extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Path of the source file to copy; it is turned into an absolute path before it is opened.
     */
    public final String filePath;
    /**
     * Flutter result that later receives the saved path through NotifyPathCoroutine.
     */
    public final MethodChannel.Result callback;

    /**
     * The 2 passed to super is the lambda's arity (scope and continuation); the launchers pass a
     * null completion and create attaches the real one.
     */
    public ExportAudioFile(MethodChannel.Result callback, String path, Continuation completion) {
        super(2, completion);
        this.filePath = path;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ExportAudioFile(this.callback, this.filePath, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ExportAudioFile) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            ResultKt.throwOnFailure(value);
            Context ctx = MainApplication.appContext;
            File file = new File(filePath);
            String srcPath = file.getAbsolutePath();
            // The name comes from the current time in milliseconds, so a clock reading of 12345
            // gives audio12345.mp3.
            String displayName = "audio" + System.currentTimeMillis() + ".mp3";
            ContentValues values = new ContentValues();
            String musicDir = Environment.DIRECTORY_MUSIC;
            values.put("_display_name", displayName);
            values.put("title", displayName);
            values.put("mime_type", "audio/mp3");
            values.put("is_music", Boolean.TRUE);
            // With DIRECTORY_MUSIC being "Music", the entry is filed under Music followed by the
            // app's Recorder string as a subfolder.
            values.put("relative_path", musicDir + "/" + ctx.getString(R.string.Recorder) + "/");
            // A pending row stays hidden from other apps while its bytes are being written; the
            // flag is cleared after the copy.
            values.put("is_pending", Integer.valueOf(1));
            Uri externalAudioUri = MediaStore.Audio.Media.getContentUri("external_primary");
            // insert returns the new row's content URI, or null if the provider refused it, in
            // which case nothing is written and the reply is "".
            Uri uri = ctx.getContentResolver().insert(externalAudioUri, values);
            // savedPath stays empty when insert returns null, the cursor is null or the stored path
            // is null.
            String savedPath = "";
            if (uri != null) {
                ContentResolver resolver = ctx.getContentResolver();
                // Opens the new entry for writing; the outermost closeFinally owns and closes this
                // descriptor.
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");
                // Copy the recording into the new MediaStore entry, closing each stream like Kotlin's use()
                if (pfd != null) {
                    Throwable pfdError = null;
                    try {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        FileOutputStream stream = new FileOutputStream(fd);
                        Throwable streamError = null;
                        try {
                            File source = new File(srcPath);
                            FileInputStream input = new FileInputStream(source);
                            Throwable inputError = null;
                            try {
                                // Copies in 8192-byte chunks until read reports end of file: a
                                // 20000-byte file is written as 8192, 8192 and 3616 bytes, and
                                // then read returns -1.
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read <= 0) {
                                        break;
                                    }
                                    stream.write(buffer, 0, read);
                                }
                            } catch (Throwable t) {
                                // Keeping the error lets closeFinally attach any close failure to
                                // it as suppressed, so the close failure does not hide it.
                                inputError = t;
                                throw t;
                            } finally {
                                CloseableKt.closeFinally(input, inputError);
                            }
                        } catch (Throwable t) {
                            streamError = t;
                            throw t;
                        } finally {
                            CloseableKt.closeFinally(stream, streamError);
                        }
                    } catch (Throwable t) {
                        pfdError = t;
                        throw t;
                    } finally {
                        CloseableKt.closeFinally(pfd, pfdError);
                    }
                }
                // values is reused, and clearing it first makes the update send only is_pending,
                // leaving the name and folder as inserted.
                values.clear();
                values.put("is_pending", Integer.valueOf(0));
                ctx.getContentResolver().update(uri, values, null, null);
                // Asks the media scanner to index the new entry so that media libraries list it.
                ctx.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                String[] proj = {"_data"};
                // Reads back the row's filesystem path through the _data column; only the first
                // row is used.
                Cursor cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        int index = cursor.getColumnIndexOrThrow("_data");
                        cursor.moveToFirst();
                        String storedPath = cursor.getString(index);
                        if (storedPath != null) {
                            savedPath = storedPath;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            // The reply goes through a coroutine on the main dispatcher because Flutter results
            // are answered on the platform thread; the returned Job becomes this coroutine's
            // result.
            return BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new NotifyPathCoroutine(callback, savedPath, null));
        } catch (Throwable thrown) {
            // Any failure, including checked ones from openFileDescriptor and the streams, leaves
            // before the launch above, so this coroutine then sends no path reply.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
