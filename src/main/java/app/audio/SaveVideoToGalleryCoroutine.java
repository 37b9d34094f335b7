/*
 * Copies a local video file into the device's shared video collection and reports where it landed.
 * StartSaveVideoCoroutine launches it on the IO dispatcher. It inserts a pending MediaStore entry
 * under DCIM, streams the file's bytes into it, clears the pending flag and sends a media scan
 * broadcast. It then reads the entry's _data column for a file path. That path, or an empty
 * string, goes to ReportPathCoroutine on the main dispatcher, which answers the result.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.axisera.tiaoyu.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class SaveVideoToGalleryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String sourcePath;

    public SaveVideoToGalleryCoroutine(MethodChannel.Result result, String sourcePath, Continuation continuation) {
        super(2, continuation);
        this.sourcePath = sourcePath;

        this.result = result;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SaveVideoToGalleryCoroutine(this.result, this.sourcePath, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SaveVideoToGalleryCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Any Throwable, including checked IO exceptions from the streams, leaves through
        // sneakyThrow unchanged. A failure therefore ends the coroutine with that exception, and
        // ReportPathCoroutine is never launched.
        try {
            ResultKt.throwOnFailure(value);
            Context context = MainApplication.appContext;
            String absolutePath = new File(this.sourcePath).getAbsolutePath();
            // The display name is the current epoch-millisecond count followed by .mp4.
            String displayName = System.currentTimeMillis() + ".mp4";

            ContentValues values = new ContentValues();

            String dcimDir = Environment.DIRECTORY_DCIM;

            values.put("_display_name", displayName);
            values.put("mime_type", "video/mp4");
            // relative_path places the file in a subfolder of DCIM whose name comes from the
            // string resource passed to getString.
            values.put("relative_path", dcimDir + "/" + context.getString(2131886110) + "/");
            // is_pending set to 1 keeps the entry hidden from other apps while the copy runs. It
            // is reset to 0 after the streams are closed.
            values.put("is_pending", Integer.valueOf(1));

            // external_primary selects the primary shared storage volume.
            Uri contentUri = MediaStore.Video.Media.getContentUri("external_primary");
            Uri uri = context.getContentResolver().insert(contentUri, values);
            // Stays empty unless an entry was inserted and its _data column returns a non-null
            // value.
            String savedPath = "";
            if (uri != null) {
                // Opened for writing. If the descriptor is null the copy is skipped, but the entry
                // is still marked not pending and queried.
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
                if (pfd != null) {
                    // Copies the source file into the gallery entry, closing each stream like Kotlin's use.
                    try {
                        FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor());
                        try {
                            FileInputStream inputStream = new FileInputStream(new File(absolutePath));
                            try {
                                // Copies in 8192-byte chunks, so a 20000-byte file is written as
                                // 8192, 8192 and 3616 bytes.
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    // read returns -1 at end of file, and the <= 0 test ends the
                                    // loop there.
                                    if (read <= 0) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, read);
                                }
                            } catch (Throwable e) {
                                // Closes the stream while keeping the original exception as the
                                // primary one, then rethrows so each outer layer closes its own
                                // resource the same way.
                                CloseableKt.closeFinally(inputStream, e);
                                throw e;
                            }
                            CloseableKt.closeFinally(inputStream, null);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(outputStream, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(outputStream, null);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(pfd, e);
                        throw e;
                    }
                }
                // Closes the descriptor on the success path. On the failure path the catch above
                // has already closed it and rethrown, so this line is not reached.
                CloseableKt.closeFinally(pfd, null);
                // values is reused for the update, so it is cleared first to send only the
                // is_pending change rather than writing name, type and path again.
                values.clear();
                values.put("is_pending", Integer.valueOf(0));
                context.getContentResolver().update(uri, values, null, null);
                // Sends a scan request whose data is the content URI of the new entry.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

                // Asks the provider for the entry's filesystem path.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow("_data");
                        cursor.moveToFirst();
                        String columnValue = cursor.getString(columnIndex);
                        if (columnValue != null) {
                            savedPath = columnValue;
                        }
                    } finally {
                        // Closes the cursor even if getColumnIndexOrThrow or getString throws.
                        cursor.close();
                    }
                }
            }
            // Hands the path to the main dispatcher, since a Result reply is sent from the main
            // thread.
            return BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ReportPathCoroutine(this.result, savedPath, null));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is and the
        // method never returns. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
