/*
 * Maps each audio_service MediaAction index to the Media3 player command that a session button for
 * it uses. fromValue reads the entry at that index, so the order of entries has to match the Dart
 * side. An entry with COMMAND_INVALID becomes a custom session command named after the entry in
 * PlaybackControl.toCommandButton.
 */
package app.audio

import androidx.media3.common.Player

/**
 * audio_service's MediaAction, in its index order, with the player command that each stands for.
 */
enum class ControlAction(val playerCommand: Int) {
    STOP(Player.COMMAND_STOP),
    PAUSE(Player.COMMAND_PLAY_PAUSE),
    PLAY(Player.COMMAND_PLAY_PAUSE),
    REWIND(Player.COMMAND_SEEK_BACK),
    SKIP_TO_PREVIOUS(Player.COMMAND_SEEK_TO_PREVIOUS),
    SKIP_TO_NEXT(Player.COMMAND_SEEK_TO_NEXT),
    FAST_FORWARD(Player.COMMAND_SEEK_FORWARD),
    SET_RATING(Player.COMMAND_INVALID),
    SEEK(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM),
    PLAY_PAUSE(Player.COMMAND_PLAY_PAUSE),
    PLAY_FROM_MEDIA_ID(Player.COMMAND_INVALID),
    PLAY_FROM_SEARCH(Player.COMMAND_INVALID),
    SKIP_TO_QUEUE_ITEM(Player.COMMAND_SEEK_TO_MEDIA_ITEM),
    PLAY_FROM_URI(Player.COMMAND_INVALID),
    PREPARE(Player.COMMAND_PREPARE),
    PREPARE_FROM_MEDIA_ID(Player.COMMAND_INVALID),
    PREPARE_FROM_SEARCH(Player.COMMAND_INVALID),
    PREPARE_FROM_URI(Player.COMMAND_INVALID),
    SET_REPEAT_MODE(Player.COMMAND_SET_REPEAT_MODE),
    /**
     * These two entries keep the indices after them in place: without them, SET_SHUFFLE_MODE would
     * move from 21 to 19.
     */
    UNUSED_1(Player.COMMAND_INVALID),
    UNUSED_2(Player.COMMAND_INVALID),
    SET_SHUFFLE_MODE(Player.COMMAND_SET_SHUFFLE_MODE),
    SEEK_BACKWARD(Player.COMMAND_INVALID),
    SEEK_FORWARD(Player.COMMAND_INVALID),
    SET_SPEED(Player.COMMAND_SET_SPEED_AND_PITCH),
    CUSTOM(Player.COMMAND_INVALID);

    companion object {
        // An index past the last action throws.
        fun fromValue(value: Int): ControlAction = entries[value]
    }
}
