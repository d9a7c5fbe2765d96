package app.media;

import c4.p_2;

import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService;

import uf.l_2;

public final class SessionServiceHolder extends p_2 {

  public static final class Companion {
    public /* synthetic */ Companion(uf.g_2 marker) { this(); }

    public Companion() {
    }
  }
  /**
   * The same service instance also goes to the superclass constructor; this field keeps it typed
   * for direct access.
   */
  public final AIOMediaSessionService service;

  public SessionServiceHolder(AIOMediaSessionService service) {
    super(service);
    l_2.e(service, "service");
    this.service = service;
  }


  public static final Companion companion = new Companion((uf.g_2) null);
}
