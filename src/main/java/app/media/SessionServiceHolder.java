/*
 * Is a DefaultMediaNotificationProvider built with the media session service as its Context, and
 * keeps that service in a public field. It adds no notification behavior of its own.
 */
package app.media;

import androidx.media3.session.DefaultMediaNotificationProvider;

import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService;

import kotlin.jvm.internal.Intrinsics;

public final class SessionServiceHolder extends DefaultMediaNotificationProvider {

  public static final class Companion {

    public Companion() {
    }
  }
  public final AIOMediaSessionService service;

  public SessionServiceHolder(AIOMediaSessionService service) {
    super(service);
    Intrinsics.checkNotNullParameter(service, "service");
    this.service = service;
  }


  public static final Companion companion = new Companion();
}
