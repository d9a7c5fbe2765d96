/*
 * Declares an Android activity that hosts Flutter content using only inherited FlutterActivity
 * behavior, overriding nothing.
 */
package com.peltalix.adventures_in_odyssey_flutter_app;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity{

}
