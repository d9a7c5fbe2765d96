/*
 * Turns an untyped key-value map into an immutable notification and playback configuration through
 * fromMap. Required keys are read with casts or non-null assertions, so a missing or wrongly typed
 * value throws instead of falling back to a default. Optional numeric keys fall back to -1, and
 * optional strings and the extras map stay null. toString prints each value under its map key name
 * rather than its property name, so log lines can be matched to the incoming map.
 */
package app.audio

data class AudioServiceConfig(
    val resumeOnClick: Boolean,
    val notificationChannelId: String?,
    val notificationChannelName: String?,
    val notificationChannelDescription: String?,
    val notificationColor: Int?,
    val androidNotificationIcon: String,
    val showNotificationBadge: Boolean,
    val notificationClickStartsActivity: Boolean,
    val notificationOngoing: Boolean,
    val stopForegroundOnPause: Boolean,
    val artDownscaleWidth: Int?,
    val artDownscaleHeight: Int?,
    val fastForwardInterval: Long,
    val rewindInterval: Long,
    val preloadArtwork: Boolean,
    val browsableRootExtras: Map<String, Any?>?
) {
    /**
     * Labels mirror the map keys read by fromMap; for example, resumeOnClick is printed as
     * androidResumeOnClick.
     */
    override fun toString(): String = "AudioServiceConfig(" +
            "androidResumeOnClick=$resumeOnClick, " +
            "androidNotificationChannelId=$notificationChannelId, " +
            "androidNotificationChannelName=$notificationChannelName, " +
            "androidNotificationChannelDescription=$notificationChannelDescription, " +
            "notificationColor=$notificationColor, " +
            "androidNotificationIcon=$androidNotificationIcon, " +
            "androidShowNotificationBadge=$showNotificationBadge, " +
            "androidNotificationClickStartsActivity=$notificationClickStartsActivity, " +
            "androidNotificationOngoing=$notificationOngoing, " +
            "androidStopForegroundOnPause=$stopForegroundOnPause, " +
            "artDownscaleWidth=$artDownscaleWidth, " +
            "artDownscaleHeight=$artDownscaleHeight, " +
            "fastForwardInterval=$fastForwardInterval, " +
            "rewindInterval=$rewindInterval, " +
            "preloadArtwork=$preloadArtwork, " +
            "androidBrowsableRootExtras=$browsableRootExtras)"
    
    /**
     * Named companion, so callers can write AudioServiceConfig.fromMap(map).
     */
    companion object ConfigFactory {
        fun fromMap(map: Map<String, Any?>): AudioServiceConfig {
            // Cast to Boolean? and then asserted, so a missing key or a null value throws, and a
            // non-Boolean value fails the cast.
            val resumeOnClick = (map["androidResumeOnClick"] as Boolean?)!!
            val notificationChannelId = map["androidNotificationChannelId"] as String?
            val notificationChannelName = map["androidNotificationChannelName"] as String?
            val notificationChannelDescription =
                map["androidNotificationChannelDescription"] as String?
            val notificationColor = (map["notificationColor"] as Number?)?.toInt() ?: -1
            // Required: casting a missing value to a non-null String throws.
            val notificationIcon = map["androidNotificationIcon"] as String
            val showNotificationBadge = (map["androidShowNotificationBadge"] as Boolean?)!!
            val notificationClickStartsActivity =
                (map["androidNotificationClickStartsActivity"] as Boolean?)!!
            val notificationOngoing = (map["androidNotificationOngoing"] as Boolean?)!!
            val stopForegroundOnPause = (map["androidStopForegroundOnPause"] as Boolean?)!!
            // Width and height default to -1 independently, so one dimension may be set while the
            // other is -1.
            val artDownscaleWidth = (map["artDownscaleWidth"] as Number?)?.toInt() ?: -1
            val artDownscaleHeight = (map["artDownscaleHeight"] as Number?)?.toInt() ?: -1
            // Both intervals are required and accept any Number, widened or truncated to Long; an
            // Int 10000 becomes 10000L.
            val fastForwardInterval = (map["fastForwardInterval"] as Number).toLong()
            val rewindInterval = (map["rewindInterval"] as Number).toLong()
            val preloadArtwork = map["preloadArtwork"] as Boolean
            // The cast is unchecked, so the types of the map's entries are not verified here.
            val androidBrowsableRootExtras =
                map["androidBrowsableRootExtras"] as Map<String, Any?>?
            return AudioServiceConfig(
                resumeOnClick = resumeOnClick,
                notificationColor = notificationColor,
                notificationChannelId = notificationChannelId,
                notificationChannelName = notificationChannelName,
                notificationChannelDescription = notificationChannelDescription,
                androidNotificationIcon = notificationIcon,
                showNotificationBadge = showNotificationBadge,
                notificationClickStartsActivity = notificationClickStartsActivity,
                notificationOngoing = notificationOngoing,
                stopForegroundOnPause = stopForegroundOnPause,
                artDownscaleWidth = artDownscaleWidth,
                artDownscaleHeight = artDownscaleHeight,
                fastForwardInterval = fastForwardInterval,
                rewindInterval = rewindInterval,
                preloadArtwork = preloadArtwork,
                browsableRootExtras = androidBrowsableRootExtras,
            )
        }
    }
}
