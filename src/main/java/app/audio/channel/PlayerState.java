package app.audio.channel;

import gf.u_2;

import hf.j0_2;

import java.util.Map;

/**
 * Immutable snapshot of player settings; every field is a final primitive.
 */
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
     * Keys are fixed strings, not derived from the field names. Renaming a field leaves the map
     * keys unchanged.
     */
    public final Map toMap() {
        return j0_2.k(
                u_2.a("playing", playing),
                u_2.a("volume", volume),
                u_2.a("speed", speed),
                u_2.a("pitch", pitch),
                u_2.a("loopMode", loopMode),
                u_2.a("shuffleMode", shuffleMode));
    }
}
