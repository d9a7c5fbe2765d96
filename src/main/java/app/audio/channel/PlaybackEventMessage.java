/*
 * Holds one immutable snapshot of playback progress and turns it into a string-keyed map. All
 * fields are set once in the constructor, and the boxed fields stand for values that may be
 * absent. equals, hashCode and toString give value semantics over all eight fields, so two
 * messages with the same contents compare equal and hash alike.
 */
package app.audio.channel;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackEventMessage {

    public final int processingState;
    public final long updateTime;
    public final long updatePosition;
    public final long bufferedPosition;
    /**
     * duration, icyMetadata, currentIndex and androidAudioSessionId may be null; toMap keeps their
     * keys with null values rather than leaving them out.
     */
    public final Long duration;
    public final Map icyMetadata;
    public final Integer currentIndex;
    public final Integer androidAudioSessionId;

    public PlaybackEventMessage(
            int processingState,
            long updateTime,
            long updatePosition,
            long bufferedPosition,
            Long duration,
            Map icyMetadata,
            Integer currentIndex,
            Integer androidAudioSessionId) {
        this.processingState = processingState;
        this.updateTime = updateTime;
        this.updatePosition = updatePosition;
        this.bufferedPosition = bufferedPosition;
        this.duration = duration;
        this.icyMetadata = icyMetadata;
        this.currentIndex = currentIndex;
        this.androidAudioSessionId = androidAudioSessionId;
    }

    /**
     * Keys match the field names and iteration follows the order listed here; primitives are
     * boxed, so processingState arrives as an Integer and the three position and time values as
     * Longs.
     */
    public final Map toMap() {
        return MapsKt.mapOf(
                TuplesKt.to("processingState", processingState),
                TuplesKt.to("updateTime", updateTime),
                TuplesKt.to("updatePosition", updatePosition),
                TuplesKt.to("bufferedPosition", bufferedPosition),
                TuplesKt.to("duration", duration),
                TuplesKt.to("icyMetadata", icyMetadata),
                TuplesKt.to("currentIndex", currentIndex),
                TuplesKt.to("androidAudioSessionId", androidAudioSessionId));
    }

    @Override
    public boolean equals(Object other) {

        // Identity shortcut; the instanceof check below also rejects null.
        if (this == other) {
            return true;
        }

        if (!(other instanceof PlaybackEventMessage)) {
            return false;
        }

        PlaybackEventMessage message = (PlaybackEventMessage) other;

        // Primitive fields are compared directly with != before any of the nullable fields are
        // looked at.
        if (processingState != message.processingState) {
            return false;
        }

        if (updateTime != message.updateTime) {
            return false;
        }

        if (updatePosition != message.updatePosition) {
            return false;
        }

        if (bufferedPosition != message.bufferedPosition) {
            return false;
        }

        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to equals, so a null
        // duration only matches another null duration.
        if (!Intrinsics.areEqual(duration, message.duration)) {
            return false;
        }

        if (!Intrinsics.areEqual(icyMetadata, message.icyMetadata)) {
            return false;
        }

        if (!Intrinsics.areEqual(
                currentIndex,
                message.currentIndex)) {
            return false;
        }

        if (!Intrinsics.areEqual(
                androidAudioSessionId,
                message.androidAudioSessionId
        )) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        // Folds the same eight fields that equals compares with the usual multiplier 31, a null
        // field adding 0, so equal messages always hash alike; for example processingState 2 with
        // updateTime 0 gives 31 * 2 + 0 = 62 after the second step, and int overflow simply wraps.
        int result = processingState;

        result = 31 * result + Long.hashCode(updateTime);
        result = 31 * result + Long.hashCode(updatePosition);
        result = 31 * result + Long.hashCode(bufferedPosition);
        result = 31 * result + (duration == null ? 0 : duration.hashCode());
        result = 31 * result + (icyMetadata == null ? 0 : icyMetadata.hashCode());
        result = 31 * result + (currentIndex == null ? 0 : currentIndex.hashCode());
        result = 31 * result + (androidAudioSessionId == null ? 0 : androidAudioSessionId.hashCode());

        return result;
    }

    @Override
    public String toString() {
        // Lists every field as name=value in declaration order; a null field prints as the text
        // null.
        return (
                "PlaybackEventMessage(" +
                        "processingState=" +
                        processingState +
                        ", " +
                        "updateTime=" +
                        updateTime +
                        ", " +
                        "updatePosition=" +
                        updatePosition +
                        ", " +
                        "bufferedPosition=" +
                        bufferedPosition +
                        ", " +
                        "duration=" +
                        duration +
                        ", " +
                        "icyMetadata=" +
                        icyMetadata +
                        ", " +
                        "currentIndex=" +
                        currentIndex +
                        ", " +
                        "androidAudioSessionId=" +
                        androidAudioSessionId +
                        ")"
        );
    }
}
