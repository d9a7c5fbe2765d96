// Stand-in for Flutter's DartExecutor, the engine's BinaryMessenger (no registry serves the Flutter
// embedding). The Dart side is played by its caller: it calls methods on channels and hears what the
// platform sends. Handlers run on the main looper, as in Flutter.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {
  /** What the Dart side hears from the platform. */
  public interface DartListener {
    void onMessage(String channel, MethodCall message);
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile DartListener dartListener;

  public void setDartListener(DartListener listener) {
    dartListener = listener;
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public void send(String channel, MethodCall message) {
    DartListener listener = dartListener;
    if (listener != null) {
      listener.onMessage(channel, message);
    }
  }

  /**
   * The Dart side calls a method on a channel. A channel with no handler answers not implemented;
   * a handler that throws answers an error, as Flutter's MethodChannel does.
   */
  public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
    mainHandler.post(() -> {
      MethodChannel.MethodCallHandler handler = handlers.get(channel);
      if (handler == null) {
        result.notImplemented();
        return;
      }
      try {
        handler.onMethodCall(new MethodCall(method, arguments), result);
      } catch (RuntimeException e) {
        result.error("error", e.getMessage(), null);
      }
    });
  }
}
