package app.work;

import android.hardware.camera2.TotalCaptureResult;

import app.adapter.CallbackAdapter;
import capture.CaptureSource;

/**
 * Passes each completed capture result to the source's adapter, which must be a CallbackAdapter.
 */
public final class ResultForwarder implements CaptureCallback {
    public final CaptureSource target;

    public ResultForwarder(CaptureSource target) {
        this.target = target;
    }

    @Override
    public final void onCaptureCompleted(TotalCaptureResult result) {
        CallbackAdapter sink = (CallbackAdapter) target.adapter;
        sink.onCaptureCompleted(result);
    }
}
