/*
 * Single-method callback that receives each completed camera2 capture result.
 */
package app.work;

import android.hardware.camera2.TotalCaptureResult;

public interface CaptureCallback {
    void onCaptureCompleted(TotalCaptureResult result);
}
