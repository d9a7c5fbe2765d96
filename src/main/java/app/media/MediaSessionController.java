/*
 * Wraps a MediaController as a ForwardingPlayer, so every player call passes straight to the
 * controller since nothing is overridden. Construction also rejects a null controller and logs one
 * debug line.
 */
package app.media;

import android.util.Log;

import androidx.media3.session.MediaController;

import androidx.media3.common.ForwardingPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class MediaSessionController extends ForwardingPlayer {
  public static final Companion companion = new Companion();

  public MediaSessionController(MediaController mediaController) {
    super(mediaController);
    Intrinsics.checkNotNullParameter(mediaController, "mediaController");
    Log.d("AIOMediaController", "init");
  }

  public static final class Companion {

    public Companion() {
    }
  }
}
