package app.media;

import android.net.Uri;

import java.util.Iterator;
import java.util.Set;

import mi.j_2;

import o1.a0_2;
import o1.o0_2;

import uf.l_2;

public abstract class PlaylistUtilsKt {
  /**
   * Returns the first index whose item equals mediaItem or whose field a equals mediaItem.a, or -1
   * if none. The scan is linear in the item count.
   */
  public static final int indexOfMediaItem(o0_2 items,  a0_2 mediaItem) {
    l_2.e(items, "<this>");
    l_2.e(mediaItem, "mediaItem");
    int count = items.g();
    for (int i = 0; i < count; i++) {
      if (l_2.a(items.c(i), mediaItem)) {
        return i;
      }
      if (l_2.a(items.c(i).a, mediaItem.a)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Non-hierarchical URIs are returned unchanged. For other non-file URIs, every occurrence of key
   * is removed and the other names keep their order, but a repeated name keeps only its first
   * value.
   */
  public static final Uri removeQueryParam(Uri uri,  String key) {
    l_2.e(uri, "<this>");
    l_2.e(key, "key");
    if (!uri.isHierarchical()) {
      return uri;
    }
    if (l_2.a(uri.getScheme(), "file")) {
      // file URIs carry parameters between "##" markers instead of a query
      Uri parsed = Uri.parse(new j_2("\"((##)|(%23%23))" + key + "=.*((##)|(%23%23))").e(uri.toString(), ""));
      l_2.d(parsed, "parse(...)");
      return parsed;
    }
    Set<String> queryParameterNames = uri.getQueryParameterNames();
    Uri.Builder builder = uri.buildUpon().clearQuery();
    Iterator it = queryParameterNames.iterator();
    while (it.hasNext()) {
      String name = (String) it.next();
      if (!l_2.a(name, key)) {
        builder.appendQueryParameter(name, uri.getQueryParameter(name));
      }
    }
    Uri built = builder.build();
    l_2.d(built, "build(...)");
    return built;
  }
}
