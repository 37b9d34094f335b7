/*
 * Capture callback that ignores the result and only checks that its stored target has the type
 * that kind selects.
 */
package app.work;

import android.hardware.camera2.TotalCaptureResult;

import app.adapter.CallbackAdapter;
import emoji2.EmojiMetadata;

public final class ResultHandler implements CaptureCallback {
    // selects how the target is handled
    public final int kind;
    public final Object target;

    public ResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCaptureCompleted(TotalCaptureResult result) {
        switch (kind) {
            // Kind 0 requires a CallbackAdapter and any other kind an EmojiMetadata; the cast
            // throws ClassCastException for another type, and getClass throws NullPointerException
            // for a null target.
            case 0:
                ((CallbackAdapter) target).getClass();
                return;
            default:
                ((EmojiMetadata) target).getClass();
                return;
        }
    }
}
