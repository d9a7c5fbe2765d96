package com.peltalix.adventures_in_odyssey_flutter_app.media_session

import androidx.media3.common.ForwardingPlayer
import androidx.media3.exoplayer.ExoPlayer

/**
 * The session's player: the service's ExoPlayer, with the calls that the service's binder makes on
 * it.
 */
class MediaPlayerWrapper(
    service: AIOMediaSessionService,
    private val exoPlayer: ExoPlayer,
) : ForwardingPlayer(exoPlayer) {
    // Skips silence while active (just_audio's setSkipSilence).
    fun setActive(active: Boolean) {
        exoPlayer.skipSilenceEnabled = active
    }

    // The player's audio session id.
    fun getAudioSessionId(): Int = exoPlayer.audioSessionId
}
