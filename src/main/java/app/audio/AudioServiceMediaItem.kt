/*
 * Holds a media item read from an untyped map and converts it into Media3 MediaItem and
 * MediaMetadata objects. fromMap takes the id from the nested extras map's key entry, not from a
 * top-level field, and keeps extras whole. toMediaItem builds its metadata through
 * toMediaMetadata, which copies each non-null field onto the builder and flattens extras into a
 * Bundle. Fields left null are simply not set on the builder.
 */
package app.audio

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Rating

data class AudioServiceMediaItem(
    val id: String,
    val title: String,
    val album: String?,
    val artist: String?,
    val genre: String?,
    val duration: Long?,
    val artUri: String?,
    val artHeaders: Map<String, Any?>?,
    val playable: Boolean?,
    val displayTitle: String?,
    val displaySubtitle: String?,
    val displayDescription: String?,
    val rating: Rating?,
    val extras: Map<String, Any?>?,
) {
    override fun toString(): String = "AudioServiceMediaItem(" +
            "id=$id, " +
            "title=$title, " +
            "album=$album, " +
            "artist=$artist, " +
            "genre=$genre, " +
            "duration=$duration, " +
            "artUri=$artUri, " +
            "artHeaders=$artHeaders, " +
            "playable=$playable, " +
            "displayTitle=$displayTitle, " +
            "displaySubtitle=$displaySubtitle, " +
            "displayDescription=$displayDescription, " +
            "rating=$rating, " +
            "extras=$extras)"

    companion object MediaItemFactory {
        fun fromMap(map: Map<String, Any?>): AudioServiceMediaItem {
            // extras is required: a missing map throws here, and its key entry must be a String
            // because it becomes the item id.
            val extras = map["extras"] as Map<String, Any?>
            return AudioServiceMediaItem(
                id = extras["key"] as String,
                title = map["title"] as String,
                album = map["album"] as String?,
                artist = map["artist"] as String?,
                genre = map["genre"] as String?,
                duration = (map["duration"] as Number?)?.toLong(),
                artUri = map["artUri"] as String?,
                artHeaders = map["artHeaders"] as Map<String, Any?>?,
                playable = map["playable"] as Boolean?,
                displayTitle = map["displayTitle"] as String?,
                displaySubtitle = map["displaySubtitle"] as String?,
                displayDescription = map["displayDescription"] as String?,
                rating = (map["rating"] as Map<String, Any?>?)?.let { parseRating(it) },
                extras = extras,
            )
        }

        // Ratings are not parsed from the map.
        fun parseRating(ratingMap: Map<String, Any?>): Rating? = null
    }

    /**
     * The playback URI comes from extras downloadUrl; when extras is null setUri is skipped, and a
     * non-String downloadUrl throws on the cast.
     */
    fun toMediaItem(): MediaItem {
        val mediaMetadata = toMediaMetadata()
        return MediaItem.Builder()
            .setMediaId(id)
            .apply { extras?.let { setUri(it["downloadUrl"] as String?) } }
            .setMediaMetadata(mediaMetadata)
            .build()
    }

    /**
     * Builds on a fresh builder each call, so repeated calls share no builder state.
     */
    fun toMediaMetadata(): MediaMetadata {
        return MediaMetadata.Builder().apply {
            setTitle(title)
            // The artist falls back to the album, so artist null and album X gives artist X; when
            // both are null the artist stays unset.
            album?.let { setAlbumTitle(it) }
            (artist ?: album)?.let { setArtist(it) }
            genre?.let { setGenre(it) }
            // A String under extras artCacheFile is parsed as the artwork URI; when it is absent
            // or not a String, the as? cast yields null and artUri is used instead.
            val artCacheFile = extras?.get("artCacheFile") as? String
            if (artCacheFile == null || setArtworkUri(Uri.parse(artCacheFile)) == null) {
                artUri?.let { setArtworkUri(Uri.parse(it)) }
            }
            playable?.let { setIsPlayable(it) }
            displayTitle?.let { setDisplayTitle(it) }
            displaySubtitle?.let { setSubtitle(it) }
            displayDescription?.let { setDescription(it) }
            rating?.let { setUserRating(it) }
            // The bundle always carries mediaId; duration is added only when known.
            setExtras(
                Bundle().apply {
                    putString("mediaId", id)
                    duration?.let { putLong("duration", it) }
                    extras?.let {
                        // Copy extras into the bundle; unsupported value types are stored as null
                        for ((key, value) in it) {
                            // Each Number, including a Double, is stored with putLong, so 2.7
                            // becomes 2; nested maps or lists fall to the else branch.
                            when (value) {
                                null -> putString(key, null)
                                is Number -> putLong(key, value.toLong())
                                is String -> putString(key, value)
                                is Boolean -> putBoolean(key, value)
                                else -> {
                                    putString(key, null)
                                    Log.e("AudioServiceMediaItem", "Unsupported extra type for key: $key, $value")
                                }
                            }
                        }
                    }
                }
            )
        }.build()
    }
}
