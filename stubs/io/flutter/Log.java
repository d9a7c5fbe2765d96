// Stand-in for Flutter's io.flutter.Log (no registry serves the Flutter embedding): the members
// the app calls, written to android.util.Log.
package io.flutter;

public final class Log {
  private Log() {
  }

  public static void d(String tag, String message) {
    android.util.Log.d(tag, message);
  }

  public static void w(String tag, String message) {
    android.util.Log.w(tag, message);
  }

  public static void e(String tag, String message, Throwable throwable) {
    android.util.Log.e(tag, message, throwable);
  }
}
