/*
 * Holds an immutable set of player settings, namely whether it is playing, volume, speed, pitch
 * and the loop and shuffle modes as ints, and flattens them into a map keyed by field name.
 */
package app.audio.channel;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

public final class PlayerState {

    public final boolean playing;
    public final float volume;
    public final float speed;
    public final float pitch;
    public final int loopMode;
    public final int shuffleMode;

    public PlayerState(
            boolean playing,
            float volume,
            float speed,
            float pitch,
            int loopMode,
            int shuffleMode) {
        this.playing = playing;
        this.volume = volume;
        this.speed = speed;
        this.pitch = pitch;
        this.loopMode = loopMode;
        this.shuffleMode = shuffleMode;
    }

    /**
     * Each value is boxed into a Boolean, Float or Integer, and because every field is primitive
     * no entry in this map can be null.
     */
    public final Map toMap() {
        return MapsKt.mapOf(
                TuplesKt.to("playing", playing),
                TuplesKt.to("volume", volume),
                TuplesKt.to("speed", speed),
                TuplesKt.to("pitch", pitch),
                TuplesKt.to("loopMode", loopMode),
                TuplesKt.to("shuffleMode", shuffleMode));
    }
}
