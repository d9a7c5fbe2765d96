/*
 * Resolves each media3 DataSpec at open time by handing it, together with the service and this
 * resolver's fixed path, to the service's resolveDataSpec. The reported URI is left to the
 * interface default.
 */
package app.media;

import android.net.Uri;

import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.ResolvingDataSource;

public final class MediaItemResolver implements ResolvingDataSource.Resolver {
  public final AIOMediaSessionService service;
  public final String path;

  public MediaItemResolver(AIOMediaSessionService service, String path) {
    this.service = service;
    this.path = path;
  }

  @Override
  public Uri resolveReportedUri(Uri uri) {
    return ResolvingDataSource.Resolver.super.resolveReportedUri(uri);
  }

  @Override
  public final DataSpec resolveDataSpec(DataSpec dataSpec) {
    return service.resolveDataSpec(service, path, dataSpec);
  }
}
