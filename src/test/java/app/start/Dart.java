/*
 * Static helpers that build what the Dart side sends over audio_service's channels and the files
 * those messages name. They supply a client configuration map, media items whose extras carry a
 * key, embed code and download URL, and a queue wrapper around such items. They also write a short
 * WAV file for playback tests. The class has only static members and a private constructor.
 */
package app.start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the Dart side sends: audio_service's config and queue items, and the episode files it names. */
public final class Dart {
    public static final String CLIENT = "com.ryanheise.audio_service.client.methods";
    public static final String HANDLER = "com.ryanheise.audio_service.handler.methods";

    private Dart() {
    }

    public static Map<String, Object> config() {
        Map<String, Object> config = new HashMap<>();
        config.put("androidResumeOnClick", true);
        // Given as "type/name", the form that the app's resource lookup resolves to the small_icon
        // drawable.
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
        // The title is built from the key, so the key "e1" gives "Episode e1".
        item.put("title", "Episode " + key);
        item.put("extras", extras);
        return item;
    }

    public static Map<String, Object> queue(Object... items) {
        // List.of rejects null items, and both collections are immutable, so receivers cannot
        // change the queue.
        return Map.of("queue", List.of(items));
    }

    /** A one-second 16-bit mono PCM WAV file (8 kHz) in the temporary directory. */
    public static File wav() throws IOException {
        // A new temporary file whose deletion is left to the caller.
        File file = File.createTempFile("episode", ".wav");
        // 8000 samples at the 8000 Hz rate written below make one second of audio.
        int samples = 8000;
        // The buffer holds a 44-byte header plus 2 bytes per sample, 44 + 16000 = 16044 bytes. It
        // is little-endian as the RIFF layout requires, and its sample bytes are left at zero,
        // which is silence.
        ByteBuffer data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + 16000, the file length minus 8. Then come a 16-byte fmt chunk with
        // format 1 (PCM), one channel, 8000 Hz, a byte rate of 16000 (8000 × 2), a block align of
        // 2 and 16 bits, and a data chunk of 16000 bytes.
        data.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // Try-with-resources closes the stream even if the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
        return file;
    }
}
