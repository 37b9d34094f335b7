// Stand-in for the Flutter engine's DartExecutor, the app's BinaryMessenger. It delivers messages in
// process and at once, on the sender's thread: what the platform sends goes to the handlers set on
// the Dart side (getDartSide(), which the host driver plays), and what that side sends goes to the
// handlers that the app set. A message to a channel with no handler is answered with no bytes.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final DartExecutor peer;

    public DartExecutor() {
        peer = new DartExecutor(this);
    }

    private DartExecutor(DartExecutor peer) {
        this.peer = peer;
    }

    /** The Dart end of the messenger. */
    public BinaryMessenger getDartSide() {
        return peer;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = peer.handlers.get(channel);
        BinaryReply reply = callback != null ? callback : ignored -> { };
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
