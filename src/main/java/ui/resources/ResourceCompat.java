/*
 * Static pass-throughs that fetch a color state list or a drawable by resource id through AndroidX
 * ContextCompat, which picks the framework call suited to the running API level.
 */
package ui.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public abstract class ResourceCompat {
    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
