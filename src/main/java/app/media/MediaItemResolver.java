package app.media;

import android.net.Uri;

import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService;

import t1.b0_2;
import t1.c0_2;
import t1.o_2;

/**
 * Every data spec is resolved through the service, using the path fixed at construction.
 */
public final class MediaItemResolver implements b0_2.b_2 {
  public final AIOMediaSessionService service;
  public final String path;

  public MediaItemResolver(AIOMediaSessionService service, String path) {
    this.service = service;
    this.path = path;
  }

  @Override
  public Uri a(Uri uri) {
    return c0_2.a(this, uri);
  }

  @Override
  public final o_2 b(o_2 dataSpec) {
    // The same service and path pair is used for every spec this resolver handles.
    return AIOMediaSessionService.MediaSourceFactory.resolveDataSpecFor(service, path, dataSpec);
  }
}
