// Stand-in for Flutter's BinaryMessenger (no registry serves the Flutter embedding). Messages pass
// in process as the values Flutter's standard codec gives (Integer, Long, Double, Boolean, String,
// List, Map), not as bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Sets, or with null removes, the handler of what the Dart side sends on a channel. */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** Sends a message from the platform to the Dart side of a channel. */
  void send(String channel, MethodCall message);
}
