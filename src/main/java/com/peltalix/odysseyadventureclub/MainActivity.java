package com.peltalix.odysseyadventureclub;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Empty body, so every behavior comes from FlutterActivity unchanged.
 */
public final class MainActivity extends FlutterActivity{

}
