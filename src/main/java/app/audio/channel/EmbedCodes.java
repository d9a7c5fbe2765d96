/*
 * Reads the string stored under "embedCode" in a media item's metadata extras and returns it,
 * refusing a missing value.
 */
package app.audio.channel;

import android.os.BaseBundle;

import androidx.media3.common.MediaItem;

import kotlin.jvm.internal.Intrinsics;

public abstract class EmbedCodes {

    public static final String getEmbedCode(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "<this>");

        String it;

        BaseBundle extras = mediaItem.mediaMetadata.extras;

        if (extras != null) {
            it = extras.getString("embedCode");
        } else {
            it = null;
        }

        // Throws when extras are absent or lack that key, so a returned value is never null.
        Intrinsics.checkNotNull(it);

        return it;
    }
}
