// Stand-in for the Flutter plugin of this name, which no registry serves: it does nothing on
// attach and detach, so the app's registrant can register it.
package io.flutter.plugins.firebase.messaging;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterFirebaseMessagingPlugin implements FlutterPlugin {
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
  }
}
