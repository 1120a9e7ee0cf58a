package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's messenger between the app and the UI (see DartExecutor); messages are
 * method calls as they are, not encoded.
 */
public interface BinaryMessenger {
    void send(String channel, MethodCall call);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
