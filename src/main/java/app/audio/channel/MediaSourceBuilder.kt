package app.audio.channel

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import app.media.PlaylistUtilsKt
import java.io.Serializable

/**
 * A just_audio audio source read from its map. build() gives the item that load reads; the service
 * builds the media source itself from the copy that the item's request metadata carries.
 */
class MediaSourceBuilder(
    val type: Type,
    val mediaId: String,
    val uri: String,
    val headers: Map<String, String>?,
    val userAgent: String?,
    val children: List<MediaSourceBuilder>?,
    val useLazyPreparation: Boolean?,
    val shuffleIndices: List<Int>?,
    val child: MediaSourceBuilder?,
    val clipStartUs: Long?,
    val clipEndUs: Long?,
    val loopCount: Int?,
    val durationUs: Long?,
) : Serializable {
    // just_audio tags each source with its id.
    val tag: String get() = mediaId

    enum class Type { PROGRESSIVE, DASH, HLS, SILENCE, CONCATENATING, CLIPPING, LOOPING }

    /**
     * The item for this source. Its uri carries the embed code, a file uri as ##embedCode=CODE##
     * and others as a query parameter: the code goes to the metadata extras and leaves the uri.
     * A source without one gives an item without an embed code.
     */
    fun build(): MediaItem {
        val parsed = Uri.parse(uri)
        val embedCode = FILE_EMBED_CODE.find(uri)?.groupValues?.get(1)
            ?: parsed.getQueryParameter(EMBED_CODE)
        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setUri(if (uri.isEmpty()) null else PlaylistUtilsKt.removeQueryParam(parsed, EMBED_CODE))
            .setTag(tag)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setExtras(Bundle().apply { embedCode?.let { putString(EMBED_CODE, it) } })
                    .build()
            )
            .setRequestMetadata(
                MediaItem.RequestMetadata.Builder()
                    .setExtras(Bundle().apply { putSerializable("LoadRequestAudioSource", this@MediaSourceBuilder) })
                    .build()
            )
            .build()
    }

    companion object {
        private const val EMBED_CODE = "embedCode"
        private val FILE_EMBED_CODE = Regex("(?:##|%23%23)$EMBED_CODE=(.*?)(?:##|%23%23)")

        /**
         * Reads just_audio's audio source map: type, id, uri, headers, children, useLazyPreparation,
         * shuffleOrder, child, start and end (µs; an open clip runs from 0 to the end of the
         * source), count and duration (µs).
         */
        fun create(context: Context, json: Any?): MediaSourceBuilder {
            val map = json as Map<*, *>
            val headers = (map["headers"] as Map<*, *>?)
                ?.entries?.associate { (key, value) -> key.toString() to value.toString() }
            return MediaSourceBuilder(
                type = Type.valueOf((map["type"] as String).uppercase()),
                mediaId = map["id"] as String,
                uri = map["uri"] as String? ?: "",
                headers = headers,
                userAgent = headers?.get("User-Agent"),
                children = (map["children"] as List<*>?)?.map { create(context, it) },
                useLazyPreparation = map["useLazyPreparation"] as Boolean?,
                shuffleIndices = (map["shuffleOrder"] as List<*>?)?.map { (it as Number).toInt() },
                child = map["child"]?.let { create(context, it) },
                clipStartUs = (map["start"] as Number?)?.toLong() ?: 0L,
                clipEndUs = (map["end"] as Number?)?.toLong() ?: C.TIME_END_OF_SOURCE,
                loopCount = (map["count"] as Number?)?.toInt(),
                durationUs = (map["duration"] as Number?)?.toLong(),
            )
        }
    }
}
