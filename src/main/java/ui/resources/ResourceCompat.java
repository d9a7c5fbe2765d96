package ui.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import o.t0_2;

/**
 * Abstract with only static methods, so it is never instantiated directly.
 */
public abstract class ResourceCompat {
    public static ColorStateList getColorStateList(Context context, int id) {
        return d0.a_2.d(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return t0_2.h().j(context, id);
    }
}
