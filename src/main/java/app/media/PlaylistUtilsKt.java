/*
 * Holds two helpers. One finds a media item's position in a player's item list. The other strips a
 * named parameter from a URI, by text pattern for file URIs and through the parsed query for other
 * hierarchical URIs.
 */
package app.media;

import android.net.Uri;

import java.util.Iterator;
import java.util.Set;

import kotlin.text.Regex;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import kotlin.jvm.internal.Intrinsics;

public abstract class PlaylistUtilsKt {
  /**
   * Returns the first index whose item equals mediaItem or whose mediaId equals mediaItem.mediaId,
   * or -1 if none. The scan is linear in the item count.
   */
  public static final int indexOfMediaItem(Player items,  MediaItem mediaItem) {
    Intrinsics.checkNotNullParameter(items, "<this>");
    Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");
    int count = items.getMediaItemCount();
    for (int i = 0; i < count; i++) {
      // Full equality is tried before id equality at each index, so an id-only match at index 0
      // wins over a full match at index 3.
      if (Intrinsics.areEqual(items.getMediaItemAt(i), mediaItem)) {
        return i;
      }
      // An item rebuilt with the same mediaId but other changed fields is still found; with ids
      // "a" and "b", a new item with id "b" gives 1.
      if (Intrinsics.areEqual(items.getMediaItemAt(i).mediaId, mediaItem.mediaId)) {
        return i;
      }
    }
    return -1;
  }

  public static final Uri removeQueryParam(Uri uri,  String key) {
    Intrinsics.checkNotNullParameter(uri, "<this>");
    Intrinsics.checkNotNullParameter(key, "key");
    // Opaque URIs such as mailto: have no query to edit, so they come back unchanged.
    if (!uri.isHierarchical()) {
      return uri;
    }
    // The pattern accepts the marker raw as ## or percent-encoded as %23%23. Because .* is greedy,
    // the match runs from the marker before key to the last marker in the string.
    if (Intrinsics.areEqual(uri.getScheme(), "file")) {
      // file URIs carry parameters between "##" markers instead of a query
      Uri parsed = Uri.parse(new Regex("((##)|(%23%23))" + key + "=.*((##)|(%23%23))").replace(uri.toString(), ""));
      Intrinsics.checkNotNullExpressionValue(parsed, "parse(...)");
      return parsed;
    }
    Set<String> queryParameterNames = uri.getQueryParameterNames();
    // The query is rebuilt from the kept names. Each name keeps only its first value, since
    // getQueryParameter returns the first occurrence; so ?a=1&a=2&b=3 minus b gives ?a=1.
    Uri.Builder builder = uri.buildUpon().clearQuery();
    Iterator it = queryParameterNames.iterator();
    while (it.hasNext()) {
      String name = (String) it.next();
      if (!Intrinsics.areEqual(name, key)) {
        builder.appendQueryParameter(name, uri.getQueryParameter(name));
      }
    }
    Uri built = builder.build();
    Intrinsics.checkNotNullExpressionValue(built, "build(...)");
    return built;
  }
}
