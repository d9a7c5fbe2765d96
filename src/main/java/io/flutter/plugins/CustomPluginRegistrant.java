package io.flutter.plugins;

import androidx.annotation.Keep;

import io.flutter.embedding.engine.FlutterEngine;

@Keep
public final class CustomPluginRegistrant {
  private static final String TAG = "CustomPluginRegistrant";
  /**
   * Each plugin has its own try block, so one that throws an Exception does not stop the ones
   * after it. Plugins are registered in the order listed. An Error is not caught and ends the
   * whole method. A null engine makes every block throw a caught NullPointerException, so the
   * method returns normally with nothing registered.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    // The plugin is constructed inside the try, so an exception from its constructor is caught
    // here as well as one from registration.
    try {
      flutterEngine.r().b(new nc.a_2());
    } catch (Exception e) {
      // The message names the plugin package and its class, so a failure can be traced to a single
      // entry.
      wc.b_2.c(TAG, "Error registering plugin app_install_date, com.zemlyanikinmaksim.app_install_date.AppInstallDatePlugin", e);
    }
    try {
      flutterEngine.r().b(new jc.p0_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin audio_session, com.ryanheise.audio_session.AudioSessionPlugin", e);
    }
    try {
      flutterEngine.r().b(new qc.h_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin connectivity_plus, dev.fluttercommunity.plus.connectivity.ConnectivityPlugin", e);
    }
    try {
      flutterEngine.r().b(new rc.a_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin device_info_plus, dev.fluttercommunity.plus.device_info.DeviceInfoPlusPlugin", e);
    }
    try {
      flutterEngine.r().b(new ld.n_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin firebase_analytics, io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin", e);
    }
    try {
      flutterEngine.r().b(new md.i_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin firebase_core, io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin", e);
    }
    try {
      flutterEngine.r().b(new nd.n_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin firebase_crashlytics, io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin", e);
    }
    try {
      flutterEngine.r().b(new pd.c_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin firebase_in_app_messaging, io.flutter.plugins.firebase.inappmessaging.FirebaseInAppMessagingPlugin", e);
    }
    try {
      flutterEngine.r().b(new qd.x_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin firebase_messaging, io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin", e);
    }
    try {
      flutterEngine.r().b(new od.e_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin firebase_remote_config, io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin", e);
    }
    try {
      flutterEngine.r().b(new com.pichillilorenzo.flutter_inappwebview_android.InAppWebViewFlutterPlugin());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin flutter_inappwebview_android, com.pichillilorenzo.flutter_inappwebview_android.InAppWebViewFlutterPlugin", e);
    }
    try {
      flutterEngine.r().b(new ic.a_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin flutter_keyboard_visibility, com.jrai.flutter_keyboard_visibility.FlutterKeyboardVisibilityPlugin", e);
    }
    try {
      flutterEngine.r().b(new vc.d_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin flutter_pdfview, io.endigo.plugins.pdfviewflutter.PDFViewFlutterPlugin", e);
    }
    try {
      flutterEngine.r().b(new gc.e_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin flutter_secure_storage, com.it_nomads.fluttersecurestorage.FlutterSecureStoragePlugin", e);
    }
    try {
      flutterEngine.r().b(new oc.f_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin in_app_review, dev.britannio.in_app_review.InAppReviewPlugin", e);
    }
    try {
      // The test plugins, integration_test here and patrol further down, are registered like the
      // rest in every build that calls this method.
      flutterEngine.r().b(new pc.i_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin integration_test, dev.flutter.plugins.integration_test.IntegrationTestPlugin", e);
    }
    try {
      flutterEngine.r().b(new sc.g_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin package_info_plus, dev.fluttercommunity.plus.packageinfo.PackageInfoPlugin", e);
    }
    try {
      flutterEngine.r().b(new rd.j_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin path_provider_android, io.flutter.plugins.pathprovider.PathProviderPlugin", e);
    }
    try {
      flutterEngine.r().b(new cj.a_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin patrol, pl.leancode.patrol.PatrolPlugin", e);
    }
    try {
      flutterEngine.r().b(new tc.d_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin share_plus, dev.fluttercommunity.plus.share.SharePlusPlugin", e);
    }
    try {
      flutterEngine.r().b(new sd.d0_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin shared_preferences_android, io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin", e);
    }
    try {
      flutterEngine.r().b(new kc.e0_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin sqflite, com.tekartik.sqflite.SqflitePlugin", e);
    }
    try {
      flutterEngine.r().b(new td.j_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin url_launcher_android, io.flutter.plugins.urllauncher.UrlLauncherPlugin", e);
    }
    try {
      flutterEngine.r().b(new ud.b0_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin video_player_android, io.flutter.plugins.videoplayer.VideoPlayerPlugin", e);
    }
    try {
      flutterEngine.r().b(new uc.c_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin wakelock_plus, dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin", e);
    }
    try {
      flutterEngine.r().b(new vd.s6_2());
    } catch (Exception e) {
      wc.b_2.c(TAG, "Error registering plugin webview_flutter_android, io.flutter.plugins.webviewflutter.WebViewFlutterPlugin", e);
    }
  }
}
