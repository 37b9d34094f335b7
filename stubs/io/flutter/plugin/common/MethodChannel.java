// Stand-in for Flutter's MethodChannel. A call travels as the standard encoding of
// [method, arguments]; a reply as [result] on success, [code, message, details] on error and no
// bytes when the method is not implemented. A handler that throws answers the error "error", as
// the engine does.
package io.flutter.plugin.common;

import android.util.Log;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Frames calls and replies as lists in the standard message encoding, unlike Flutter, whose
 * StandardMethodCodec sends a call as the method name and the arguments as two separate values and
 * starts a reply with a byte, 0 for success or 1 for error, before its values.
 */
public class MethodChannel {
    private static final StandardMessageCodec CODEC = StandardMessageCodec.INSTANCE;
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            List<?> call = (List<?>) CODEC.decodeMessage(message);
            Result result = new Result() {
                private final AtomicBoolean done = new AtomicBoolean();

                private void submit(ByteBuffer envelope) {
                    if (done.getAndSet(true)) {
                        throw new IllegalStateException("Reply already submitted");
                    }
                    reply.reply(envelope);
                }

                @Override
                public void success(Object value) {
                    submit(CODEC.encodeMessage(Arrays.asList(value)));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    submit(CODEC.encodeMessage(Arrays.asList(errorCode, errorMessage, errorDetails)));
                }

                @Override
                public void notImplemented() {
                    submit(null);
                }
            };
            try {
                handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), result);
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                result.error("error", e.getMessage(), trace.toString());
            }
        });
    }

    /** Calls method on the other side of the channel; the answer goes to callback. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, CODEC.encodeMessage(Arrays.asList(method, arguments)), callback == null ? null : reply -> {
            List<?> envelope = (List<?>) CODEC.decodeMessage(reply);
            if (envelope == null) {
                callback.notImplemented();
            } else if (envelope.size() == 1) {
                callback.success(envelope.get(0));
            } else {
                callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
