package app.audio

import android.content.Context
import android.os.Bundle
import androidx.media3.common.Player
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.SessionCommand
import app.media.ResourceHelper

/**
 * A control of audio_service's playback state, which the service shows as a session button.
 */
data class PlaybackControl(
    val drawableResourceName: String,
    val label: String,
    val action: ControlAction,
    val customAction: CustomAction?,
) {
    /**
     * A button for the action's player command; a control with a custom action, or an action with no
     * player command, gets a custom session command instead and leaves the player command
     * COMMAND_INVALID. A control whose index is among the compact indices keeps its place there.
     */
    fun toCommandButton(context: Context, index: Int, compactIndices: IntArray?): CommandButton {
        val builder = CommandButton.Builder(CommandButton.ICON_UNDEFINED)
            .setCustomIconResId(
                ResourceHelper.companion.getResourceId(context.resources, context, drawableResourceName)
            )
            .setDisplayName(label)
        if (customAction == null && action.playerCommand != Player.COMMAND_INVALID) {
            builder.setPlayerCommand(action.playerCommand)
        } else {
            builder.setSessionCommand(
                SessionCommand(
                    customAction?.name ?: action.name,
                    ResourceHelper.companion.toBundle(customAction?.extras)
                )
            )
        }
        val compactIndex = compactIndices?.indexOf(index) ?: -1
        if (compactIndex >= 0) {
            builder.setExtras(Bundle().apply {
                putInt(DefaultMediaNotificationProvider.COMMAND_KEY_COMPACT_VIEW_INDEX, compactIndex)
            })
        }
        return builder.build()
    }
}
