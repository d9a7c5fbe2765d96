package app.audio

import androidx.media3.common.MediaItem

/**
 * Reads the queue flags that an item carries in its metadata extras.
 */
object MediaItemUtils {
    // An item with this flag stays in the queue only while it is the player's current item.
    fun requiresCurrentMatch(mediaItem: MediaItem): Boolean =
        mediaItem.mediaMetadata.extras?.getBoolean("requiresCurrentMatch") ?: false

    // The position, in milliseconds, to start the item at; 0 when the extras give none.
    fun getStartPosition(mediaItem: MediaItem): Long =
        mediaItem.mediaMetadata.extras?.getLong("startPosition") ?: 0L
}
