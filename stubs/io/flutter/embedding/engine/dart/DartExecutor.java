package io.flutter.embedding.engine.dart;

import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for the Flutter UI's side: it keeps the last call the app sent (the screen and its
 * state) and passes a call made on it to the channel's handler, as the UI does when a button is
 * tapped. It draws nothing.
 */
public class DartExecutor implements BinaryMessenger {
    private final HashMap<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public MethodCall lastSent;

    @Override
    public void send(String channel, MethodCall call) {
        lastSent = call;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Calls the app's handler on channel as the UI would; this UI waits for no reply.
     */
    public void call(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no handler on " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }
}
