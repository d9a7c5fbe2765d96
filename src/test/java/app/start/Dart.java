package app.start;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the Dart side sends: audio_service's config and queue items. */
public final class Dart {
    public static final String CLIENT = "com.ryanheise.audio_service.client.methods";
    public static final String HANDLER = "com.ryanheise.audio_service.handler.methods";

    private Dart() {
    }

    public static Map<String, Object> config() {
        Map<String, Object> config = new HashMap<>();
        config.put("androidResumeOnClick", true);
        config.put("androidNotificationIcon", "drawable/small_icon");
        config.put("androidShowNotificationBadge", false);
        config.put("androidNotificationClickStartsActivity", true);
        config.put("androidNotificationOngoing", false);
        config.put("androidStopForegroundOnPause", true);
        config.put("fastForwardInterval", 10000);
        config.put("rewindInterval", 10000);
        config.put("preloadArtwork", false);
        return config;
    }

    /** An audio_service media item whose extras hold its key, embed code and download URL. */
    public static Map<String, Object> item(String key, String embedCode, String url) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("key", key);
        extras.put("embedCode", embedCode);
        extras.put("downloadUrl", url);
        Map<String, Object> item = new HashMap<>();
        item.put("title", "Episode " + key);
        item.put("extras", extras);
        return item;
    }

    public static Map<String, Object> queue(Object... items) {
        return Map.of("queue", List.of(items));
    }
}
