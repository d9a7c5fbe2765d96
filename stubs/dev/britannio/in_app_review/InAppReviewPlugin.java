// Stand-in for the Flutter plugin of this name, which no registry serves: it does nothing on
// attach and detach, so the app's registrant can register it.
package dev.britannio.in_app_review;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class InAppReviewPlugin implements FlutterPlugin {
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
  }
}
