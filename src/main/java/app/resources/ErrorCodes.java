package app.resources;

import com.peltalix.adventures_in_odyssey_flutter_app.R;

/**
 * Drawable ids of the app's own placeholder icons.
 */
public final class ErrorCodes {
  // The icon that ResourceHelper gives for a resource name it cannot resolve.
  public static final int fallbackId = R.drawable.fallback_icon;
  // The small icon of the service's own notification.
  public static final int smallIcon = R.drawable.small_icon;
}
