/*
 * Groups helpers on a shared companion object. getResourceId turns a "type/name" string into a
 * resource id in the app's package. It logs an error and returns a fixed fallback drawable when
 * the string is null, malformed or unknown. toBundle copies a map into a Bundle, keeping Integer
 * and Long values typed and storing all others as strings.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.peltalix.adventures_in_odyssey_flutter_app.R;

import kotlin.collections.CollectionsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kotlin.text.Regex;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResourceHelper {
  public static final class Companion {

    public final int getResourceId( Resources resources, Context context, String resourceString) {
      Intrinsics.checkNotNullParameter(resources, "resources");
      Intrinsics.checkNotNullParameter(context, "context");
      String formattedResourceString;
      if (resourceString == null) {
        formattedResourceString = "Resource is null";
      } else {
        // Kotlin's Regex.split with limit 0 keeps trailing empty strings, hence the trim below:
        // "drawable/icon/" splits into drawable, icon and "", and trims to two parts.
        List split = new Regex("/").split(resourceString, 0);
        List parts;
        // drop trailing empty segments
        trimmed: {
          if (!split.isEmpty()) {
            ListIterator listIterator = split.listIterator(split.size());
            while (listIterator.hasPrevious()) {
              if (((String) listIterator.previous()).length() != 0) {
                // After previous(), nextIndex is the position of the last non-empty part, so +1
                // keeps it. A list that is all empty falls through to the empty list.
                parts = CollectionsKt.take(split, listIterator.nextIndex() + 1);
                break trimmed;
              }
            }
          }
          parts = CollectionsKt.emptyList();
        }
        String[] strArr = (String[]) ((Collection) parts).toArray(new String[0]);
        // Only exactly two parts pass, the type then the name; "a/b/c" fails, and "/icon" passes
        // with an empty type that the lookup then rejects.
        if (strArr.length == 2) {
          int identifier = resources.getIdentifier(strArr[1], strArr[0], context.getPackageName());
          // getIdentifier returns 0 when nothing matches, and 0 is never a valid resource id.
          if (identifier == 0) {
            Log.e("ResourceError", "Resource not found: " + resourceString);
            return errorResourceId();
          }
          return identifier;
        }
        formattedResourceString = "Invalid resource string format: " + resourceString;
      }
      Log.e("ResourceError", formattedResourceString);
      return errorResourceId();
    }


    public final Bundle toBundle(Map map) {
      if (map == null) {
        // A null map gets the shared unmodifiable empty Bundle rather than a new one, so callers
        // must not write into the result.
        Bundle bundle3 = Bundle.EMPTY;
        Intrinsics.checkNotNullExpressionValue(bundle3, "EMPTY");
        return bundle3;
      }
      Bundle bundle4 = new Bundle();
      Set<Map.Entry> entrySet = map.entrySet();
      final Iterator it = entrySet.iterator();
      while (it.hasNext()) {
        Map.Entry next = (Map.Entry) it.next();
        Object key = next.getKey();
        Object value4 = next.getValue();
        // Keys of any type become their String.valueOf text, so a null key is stored under "null".
        String strValueOf = String.valueOf(key);
        // A null value throws a NullPointerException here instead of being stored.
        Intrinsics.checkNotNull(value4);
        if (value4 instanceof Integer) {
          bundle4.putInt(strValueOf, ((Number) value4).intValue());
        } else if (value4 instanceof Long) {
          bundle4.putLong(strValueOf, ((Number) value4).longValue());
        } else {
          // Any other type, such as a Double 1.5 or a Boolean, is stored as its toString text,
          // e.g. "1.5".
          bundle4.putString(strValueOf, value4.toString());
        }

      }
      return bundle4;
    }


    public final int errorResourceId() {
      return R.drawable.fallback_icon;
    }

    public Companion() {
    }
  }

  public static final Companion companion = new Companion();
}
