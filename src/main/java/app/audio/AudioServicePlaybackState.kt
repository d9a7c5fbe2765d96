/*
 * Parses a playback state map into notification controls, the current queue index, a compact
 * action index list and an update position. equals and hashCode are written by hand so that the
 * IntArray is compared by content. Both leave out updatePosition, so two states that differ only
 * in that value count as equal.
 */
package app.audio

import kotlin.math.min

class AudioServicePlaybackState(
    val controls: List<PlaybackControl>,
    val queueIndex: Int?,
    val compactActionIndices: IntArray?,
    val updatePosition: Long?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioServicePlaybackState

        if (controls != other.controls) return false
        if (queueIndex != other.queueIndex) return false
        // Arrays use reference equality, so contentEquals is needed; null on both sides counts as
        // equal, null on one side as unequal.
        if (compactActionIndices != null) {
            if (other.compactActionIndices == null) return false
            if (!compactActionIndices.contentEquals(other.compactActionIndices)) return false
        } else if (other.compactActionIndices != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = controls.hashCode()
        // A null queueIndex hashes like index 0, and equals still tells the two apart.
        result = 31 * result + (queueIndex ?: 0)
        result = 31 * result + (compactActionIndices?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String = "AudioServicePlaybackSate(" +
            "controls=$controls, " +
            "queueIndex=$queueIndex, " +
            "updatePosition=$updatePosition, " +
            "compactActionIndices=${compactActionIndices?.contentToString()})"

    companion object PlaybackStateFactory {
        fun fromMap(stateMap: Map<String, Any?>): AudioServicePlaybackState {
            val controlMaps = stateMap["controls"] as List<Map<String, Any?>>
            val controls = controlMaps.map {
                // Icon name, label and action are required; action must be boxed as an Int, so a
                // Long value fails the cast.
                PlaybackControl(
                    drawableResourceName = it["androidIcon"] as String,
                    label = it["label"] as String,
                    action = ControlAction.fromValue(it["action"] as Int),
                    customAction = (it["customAction"] as Map<String, Any?>?)?.let {
                        CustomAction(
                            name = it["name"] as String,
                            extras = it["extras"] as Map<*, *>,
                        )
                    },
                )
            }
            // Any Number is accepted; a Long outside the Int range wraps when narrowed by toInt.
            val queueIndex = (stateMap["queueIndex"] as Number?)?.toLong()?.toInt()
            val updatePosition = (stateMap["updatePosition"] as Number?)?.toLong()
            val compactActionIndices = (stateMap["androidCompactActionIndices"] as List<*>?)?.let {
                // At most the first three indices are kept, so [0, 2, 4, 5] becomes [0, 2, 4];
                // each entry must be an Int.
                IntArray(min(3, it.size)) { i -> it[i] as Int }
            }
            return AudioServicePlaybackState(
                controls = controls,
                queueIndex = queueIndex,
                updatePosition = updatePosition,
                compactActionIndices = compactActionIndices,
            )
        }
    }

}
