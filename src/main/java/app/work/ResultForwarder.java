package app.work;

import android.hardware.camera2.TotalCaptureResult;

import app.adapter.CallbackAdapter;
import camerax.ZoomControl;

/**
 * Passes each completed capture result to the zoom control's zoom implementation, which must be a
 * CallbackAdapter.
 */
public final class ResultForwarder implements CaptureCallback {
    public final ZoomControl target;

    public ResultForwarder(ZoomControl target) {
        this.target = target;
    }

    @Override
    public final void onCaptureCompleted(TotalCaptureResult result) {
        CallbackAdapter sink = (CallbackAdapter) target.zoomImpl;
        sink.onCaptureCompleted(result);
    }
}
