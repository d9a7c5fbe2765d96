package app.media;

import android.util.Log;

import c4.e0_2;

import o1.v_2;

import uf.l_2;

public final class MediaSessionController extends v_2 {
  public static final Companion companion = new Companion((uf.g_2) null);

  /**
   * Hands the controller to the superclass first; the "init" log line fires once per constructed
   * instance.
   */
  public MediaSessionController(e0_2 mediaController) {
    super(mediaController);
    l_2.e(mediaController, "mediaController");
    Log.d("AIOMediaController", "init");
  }

  public static final class Companion {
    public /* synthetic */ Companion(uf.g_2 marker) { this(); }

    public Companion() {
    }
  }
}
