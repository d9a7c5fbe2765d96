// Stand-in for Flutter's EventChannel (no registry serves the Flutter embedding). As in Flutter,
// the Dart side calls "listen" and "cancel" on the channel; events reach it as messages named
// "success" (the event), "error" ([code, message, details]) and "endOfStream".
package io.flutter.plugin.common;

import java.util.Arrays;

public final class EventChannel {
  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }

  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    if (handler == null) {
      messenger.setMessageHandler(name, null);
      return;
    }
    messenger.setMessageHandler(name, new MethodChannel.MethodCallHandler() {
      private Sink active;

      @Override
      public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("listen".equals(call.method)) {
          // A new listen ends the stream before it.
          if (active != null) {
            active.ended = true;
            // Flutter catches what onCancel throws here and goes on to listen, but this stub lets
            // it end the call.
            handler.onCancel(null);
          }
          active = new Sink();
          // If onListen throws, this stub keeps the new sink active, whereas Flutter's
          // EventChannel clears it and answers the error itself.
          handler.onListen(call.arguments, active);
          result.success(null);
        } else if ("cancel".equals(call.method)) {
          if (active == null) {
            result.error("error", "No active stream to cancel", null);
            return;
          }
          active.ended = true;
          active = null;
          handler.onCancel(call.arguments);
          result.success(null);
        } else {
          result.notImplemented();
        }
      }
    });
  }

  private final class Sink implements EventSink {
    volatile boolean ended;

    @Override
    public void success(Object event) {
      if (!ended) {
        messenger.send(name, new MethodCall("success", event));
      }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      if (!ended) {
        messenger.send(name, new MethodCall("error", Arrays.asList(errorCode, errorMessage, errorDetails)));
      }
    }

    @Override
    public void endOfStream() {
      if (!ended) {
        ended = true;
        messenger.send(name, new MethodCall("endOfStream", null));
      }
    }
  }
}
