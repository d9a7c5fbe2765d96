package app.audio.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.media.MediaSessionController;
import app.media.ServiceConnector;
import app.mediasession.MediaSessionServiceCallback;

import gf.u_2;

import hd.j_2;
import hd.k_2;

import hf.j0_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import o1.a0_2;
import o1.c1_2;
import o1.g0_2;
import o1.g1_2;
import o1.h0_2;
import o1.k1_2;
import o1.m0_2;
import o1.n0_2;
import o1.n_2;
import o1.o0_2;
import o1.x0_2;
import o1.z0_2;

import v1.o_2;

public final class AudioPlayerHandler {

    private final Context context;
    ServiceConnector audioPipeline;
    private final EventStreamForwarder eventChannel;
    private final EventStreamForwarder dataChannel;
    private final MethodCallHandler methodCallHandler;
    private final k_2 methodChannel;
    private final MediaSessionController player;
    private final PlayerEventListener listener;

    private final Handler handler ;
    private final Runnable positionUpdater ;
    private final String channelId;

    private g3.c_2 icyMetadata;
    private g3.b_2 icyInfo;

    PlaybackEventMessage pendingPlaybackState ;

    private o1.b_2 pendingAudioAttributes;
    private k_2.d_2 playResult;
    private k_2.d_2 loadResult;


    private Long pendingPositionMs;
    private k_2.d_2 seekResult;
    private AtomicBoolean completed = new AtomicBoolean(false);
    private AtomicBoolean playRequested = new AtomicBoolean(false);

    private Integer audioSessionId;

    // Listeners for MediaSessionService events
    AudioSessionListener sessionListener;

    public AudioPlayerHandler(final Context context, final hd.c_2 binaryMessenger, String id, MediaSessionController player) {
        this.context = context;
        this.channelId = id;
        this.player = player;

        listener =new PlayerEventListener();
        // Bound to the main looper, so the position polling and its publishes run on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        methodCallHandler = new MethodCallHandler();
        positionUpdater = new Runnable() {
            @Override
            public void run() {
                // Publishes only when m0() differs from R0(); while they are equal nothing is
                // sent, but polling continues as the switch below decides.
                if(player.m0() != player.R0()) {
                    publishState();
                }
                // Keep polling only while ready or buffering.
                switch (player.h()){
                    case 3:
                        // Polls every 500 ms when B() is true and every 1000 ms otherwise; value 2
                        // polls every 200 ms.
                        var d = player.B() ? 500 : 1000;
                        handler.postDelayed(this, d);
                        break;
                    case 2:
                        handler.postDelayed(this, 200);
                        break;
                }
            }
        };

        wc.b_2.a(MESSAGE_TAG,"init");
        /// Initialize platform channel
        methodChannel =
                new k_2(binaryMessenger, "com.ryanheise.just_audio.methods." + id);
        eventChannel = new EventStreamForwarder(binaryMessenger, "com.ryanheise.just_audio.events." + id);
        dataChannel = new EventStreamForwarder(binaryMessenger, "com.ryanheise.just_audio.data." + id);

        methodChannel.e(methodCallHandler);

        /// Initialize the audio pipeline
        player.G0(listener);

        // This runs after the channels and player are assigned because setAudioSessionId calls
        // updateState, which reads the player.
        sessionListener = new AudioSessionListener();
        audioPipeline = new ServiceConnector(context);
        audioPipeline.addCallback(sessionListener);
        if(audioPipeline!= null) {
            setAudioSessionId(audioPipeline.getCurrentIndex());
        }
    }

    /**
     * Publishes the current playback state on the event channel.
     */
    private void publishState() {
        updateState();
        sendPendingState();
    }

    private void sendDataEvent() {
        // Snapshot sent on the data channel after every u0 event; the last field is 1 or 0 from
        // I0().
        PlayerState playerState = new PlayerState(player.s0(), player.K(), player.p().a, player.p().b, player.o(), (player.I0() ? 1 : 0));
        dataChannel.success(playerState.toMap());
    }

    /**
     * Each built state is sent at most once. Clearing it means a later call sends nothing until
     * updateState builds a new one.
     */
    private void sendPendingState() {
        if (pendingPlaybackState != null) {
            eventChannel.success(pendingPlaybackState.toMap());
            pendingPlaybackState = null;
        }
    }
    /**
     * Builds a map representation of the ICY metadata.
     */
    private Map buildIcyMap() {
        Map icyMap = new HashMap<>();
        if (icyMetadata != null) {
            Map infoMap = new HashMap<>();
            infoMap.put("title", icyMetadata.w);
            infoMap.put("url", icyMetadata.x);
            icyMap.put("info", infoMap);
        }
        if (icyInfo != null) {
            Map headersMap = new HashMap<>();
            headersMap.put("bitrate", icyInfo.v);
            headersMap.put("genre", icyInfo.w);
            headersMap.put("name", icyInfo.x);
            headersMap.put("metadataInterval", icyInfo.A);
            headersMap.put("url", icyInfo.y);
            headersMap.put("isPublic", icyInfo.z);
            icyMap.put("headers", headersMap);
        }
        return icyMap;
    }

    /**
     * Completes a pending seek operation, clearing any state related to the seek.
     */
    private void completeSeek() {
        pendingPositionMs = null;
        seekResult.success(new HashMap<>());
        seekResult = null;
    }

    /**
     * Builds the current playback state as a playback event message.
     */
    PlaybackEventMessage buildPlaybackState() {
        long updatePosition = getPositionMs();
        long updateTime = System.currentTimeMillis();

        // Convert from milliseconds to microseconds
        long bufferedPosition = (player.m0() * 1000);
        int playerProcessingState = player.h();
        // Once completed is set, the state reports 4 whatever h() returns, until load clears the
        // flag.
        if (completed.get()) {
            playerProcessingState = 4;
        }
        return new PlaybackEventMessage(
                playerProcessingState,
                updateTime,
                updatePosition,
                Math.max(updatePosition, bufferedPosition),
                getDurationMs(),
                buildIcyMap(),
                0,
                audioSessionId);
    }

    /**
     * Releases resources associated with this player handler.
     */
    void release() {
        // The streams are closed and the listener removed before player.release(), so no event
        // reaches a closed channel. The method handler is detached after that.
        eventChannel.endOfStream();
        dataChannel.endOfStream();
        player.g0(listener);
        player.release();
        methodChannel.e(null);
        if (audioPipeline != null) {
            if (sessionListener != null) {
                audioPipeline.removeCallback(sessionListener);
            }
            sessionListener = null;
            audioPipeline.disconnect();
            audioPipeline = null;
        }

    }
    /**
     * Updates the internal playback state with the current state of the player.
     */
    private void updateState() {
        // Only builds the state; it goes out on the next sendPendingState, for example in
        // onMethodCall's finally block.
        pendingPlaybackState = buildPlaybackState();

    }

    Context getContext(){
        return context;
    }

    long getPositionMs() {
        // While a seek is pending, its target is reported instead of R0(), so the position does
        // not jump back before the seek lands. The value is scaled by 1000: a target of 1234
        // reports 1_234_000.
        if (pendingPositionMs != null &&
                (pendingPositionMs != null && pendingPositionMs != -9223372036854775807L)) {
            return (pendingPositionMs * 1000);
        } else {
            // A sentinel R0() reports 0.
            return player.R0() != -9223372036854775807L ? (player.R0() * 1000) : 0;
        }
    }

    Long getDurationMs() {
        // A sentinel D0() is reported as null, not as a number. Otherwise D0() is scaled by 1000.
        return (player.D0() == -9223372036854775807L ? null : (player.D0() * 1000));
    }

    private Handler getHandler() {
        return handler;
    }

    public o1.b_2 getPendingAudioAttributes() {
        return pendingAudioAttributes;
    }

    public k_2.d_2 getPlayResult() {
        return playResult;
    }

    public MediaSessionController getPlayer() {
        return player;
    }

    public k_2.d_2 getLoadResult() {
        return loadResult;
    }

    public k_2.d_2 getSeekResult() {
        return seekResult;
    }

    private static final String MESSAGE_TAG = "AIOMediaServiceMethodCallHandler";
    /**
     * Reports an error to the pending load request and the event channel.
     *
     * @param errorCode The error code.
     * @param errorMsg  The error message.
     */
    void sendError(String errorCode, String errorMsg, Object errorDetails) {
        // The pending load is failed at most once and then cleared. The event channel always
        // receives the error, even when no load is pending.
        if (loadResult != null) {
            this.loadResult.error(errorCode, errorMsg, errorDetails);
            loadResult = null;
        }
        this.eventChannel.error(errorCode, errorMsg, errorDetails);
    }

    /**
     * Sets the audio session ID.
     *
     * @param sessionId The audio session ID.
     */
    protected void setAudioSessionId(int sessionId) {
        wc.b_2.a(MESSAGE_TAG, "setAudioSessionId: " + sessionId);
        // 0 is reported as null in the playback state.
        audioSessionId = (sessionId == 0
                ? null
                : sessionId);
        updateState();
    }

    public final class AudioSessionListener extends MediaSessionServiceCallback.MediaSessionServiceCallbackStub {

        @Override
        public void onEvent(String event, Map data) {
            // Not handled
        }

        @Override
        public void onMessage(String sessionId) {
            // The argument is ignored and the id is re-read from audioPipeline.
            setAudioSessionId(audioPipeline.getCurrentIndex());
        }

    }

    public final class PlayerEventListener implements o0_2.d_2 {

        @Override
        public void e0(o0_2.b_2 availableCommands) {

        }

        @Override
        public void u0(o0_2 player, o0_2.c_2 events) {
            // A pending load is answered before the state and data events of the same batch are
            // sent.
            notifyLoadIfReady();
            publishState();
            sendDataEvent();
            wc.b_2.a(MESSAGE_TAG, "onEvents: " + events);
        }

        @Override
        public void M(int playbackState) {
            wc.b_2.a(MESSAGE_TAG, "onPlaybackStateChanged: " + playbackState);
            switch (playbackState) {
                // Answers the pending load with its duration. Audio attributes deferred by
                // setAudioAttributes are applied only here or in case 4, and only while a load is
                // pending.
                case 3: // ready
                    if (loadResult != null) {
                        Map<String, Object> response = new HashMap<String, Object>();
                        response.put("duration", getDurationMs());
                        loadResult.success(response);
                        loadResult = null;
                        if (pendingAudioAttributes != null) {
                            player.M0(pendingAudioAttributes, false);
                            pendingAudioAttributes = null;
                        }

                    }
                    if (seekResult != null) {
                        completeSeek();
                    }
                    break;
                case 4: // ended
                    // An ended load is answered without a duration. Any pending play is also
                    // answered, since playback cannot continue.
                    if (loadResult != null) {
                        Map<String, Object> response = new HashMap<String, Object>();
                        loadResult.success(response);
                        loadResult = null;
                        if (pendingAudioAttributes != null) {
                            player.M0(pendingAudioAttributes, false);
                            pendingAudioAttributes = null;
                        }
                    }

                    if (playResult != null) {
                        playResult.success(new HashMap<String, Object>());
                        playResult = null;
                    }
                    break;
                case 2: // buffering
                    // This is the only place that starts polling. The chain then keeps itself
                    // alive through value 3.
                    schedulePositionUpdates();
                    break;
            }
        }

        @Override
        public void C(boolean isPlaying) {
        }

        @Override
        public void g0() {
        }

        @Override
        public void W(boolean playWhenReady, int reason) {

        }

        @Override
        public void B(int repeatMode) {
        }

        @Override
        public void D(int shuffleModeEnabled) {
        }


        @Override
        public void Z(m0_2 error) {
            wc.b_2.c(MESSAGE_TAG, "onPlayerError: " + error, error);
            wc.b_2.a(MESSAGE_TAG, "onPlayerError:currentMediaItemId: " + (player.b() != null ? player.b().a : null));
            wc.b_2.a(MESSAGE_TAG, "onPlayerError:currentMediaItemIndex: " + player.v0());
            wc.b_2.a(MESSAGE_TAG, "onPlayerError:currentMediaItem: " + player.b());
            if (player.b() != null && player.b().b != null) {
                wc.b_2.a(MESSAGE_TAG, "onPlayerError:currentMediaItem.uri: " + player.b().b.a);
            }else {
                wc.b_2.a(MESSAGE_TAG, "onPlayerError:currentMediaItem.uri: " + null);
            }
            if (error instanceof o_2) {
                o_2 exoError = (o_2) error;
                switch (exoError.E) {
                    case 1:
                        wc.b_2.b(MESSAGE_TAG, "TYPE_RENDERER: " + exoError.m().getMessage());
                        break;
                    case 0:
                        wc.b_2.b(MESSAGE_TAG, "TYPE_SOURCE: " + exoError.n().getMessage());
                        break;
                    case 2:
                        wc.b_2.b(MESSAGE_TAG, "TYPE_UNEXPECTED: " + exoError.o().getMessage());
                        break;
                    default:
                        wc.b_2.b(MESSAGE_TAG, "default ExoPlaybackException: " + exoError.o().getMessage());
                        break;
                }
                // The error code is the numeric type as a string. The details carry the current
                // item index under "index".
                AudioPlayerHandler.this.sendError(String.valueOf(exoError.E),
                        exoError.getMessage() != null ? exoError.getMessage() : "An error occurred", j0_2.e(u_2.a("index", player.v0())));
            } else {
                wc.b_2.b(MESSAGE_TAG, "default PlaybackException: " + error.getMessage());
                AudioPlayerHandler.this.sendError(String.valueOf(error.v), error.getMessage() != null ? error.getMessage() : "An error occurred", j0_2.e(u_2.a("index", player.v0())));
            }
        }

        @Override
        public void E(o0_2.e_2 oldPosition, o0_2.e_2 newPosition, int reason) {

        }

        @Override
        public void I(float playbackSpeed) {
        }


        @Override
        public void s(List cues) {

        }

        @Override
        public void b(k1_2 videoSize) {

        }

        @Override
        public void U(n_2 audioAttributes) {
        }

        @Override
        public void k0(long seekBackIncrementMs) {

        }

        @Override
        public void c0(long seekForwardIncrementMs) {

        }

        @Override
        public void H(boolean loading) {

        }

        @Override
        public void N(a0_2 mediaItem, int reason) {

        }

        @Override
        public void V(int deviceVolume, boolean muted) {

        }

        @Override
        public void d(boolean muted) {

        }

        @Override
        public void p0(int reason, int newIndex) {

        }

        @Override
        public void S(boolean canAdvertiseSession) {

        }

        @Override
        public void d0(g0_2 mediaMetadata) {

        }

        @Override
        public void X(long audioSessionId) {

        }

        @Override
        public void v0(boolean isLoading) {

        }

        @Override
        public void a0(g0_2 mediaMetadata) {

        }

        @Override
        public void y(int playerState) {

        }

        @Override
        public void l0(boolean playWhenReady, int reason) {
            // Reason 5 (logged as end of media item) marks completion, which overrides the
            // reported state with 4.
            if (reason == 5) {
                wc.b_2.a(MESSAGE_TAG, "onPlayWhenReadyChanged: PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM");
                completed.set(true);
            }
        }

        @Override
        public void s0(m0_2 error) {

        }

        @Override
        public void P(o1.b_2 audioAttributes) {

        }

        @Override
        public void r(h0_2 metadata) {
            wc.b_2.a(MESSAGE_TAG, "onMetadata: " + metadata);
            // If several g3.c_2 entries are present, the last one wins. A batch without one leaves
            // the previous value in place.
            for (int i = 0; i < metadata.e(); i++) {
                h0_2.b_2 metadataItem = metadata.d(i);
                if (metadataItem instanceof g3.c_2) {
                    icyMetadata = (g3.c_2) metadataItem;
                }
            }
        }

        @Override
        public void w(n0_2 playbackParameters) {
        }

        @Override
        public void t0(x0_2 timeline, int reason) {

        }


        @Override
        public void q(q1.d_2 cueGroup) {

        }

        @Override
        public void b0(c1_2 cues) {

        }

        @Override
        public void F(g1_2 trackGroups) {
            wc.b_2.a(MESSAGE_TAG, "onTracksChanged: " + trackGroups);
            // Scans every track of every group; the last g3.b_2 found replaces icyInfo. With none
            // found, the old value stays.
            for (int index = 0; index < trackGroups.b().size(); index++) {
                g1_2.a_2 group = (g1_2.a_2) trackGroups.b().get(index);
                z0_2 mediaTrackGroup = group.c();
                for (int i = 0; i < mediaTrackGroup.a; i++) {
                    h0_2 metadata = mediaTrackGroup.c(i).k;
                    if (metadata != null) {
                        for (int j = 0; j < metadata.e(); j++) {
                            h0_2.b_2 metadataItem = metadata.d(j);
                            if (metadataItem instanceof g3.b_2) {
                                icyInfo = (g3.b_2) metadataItem;
                            }
                        }
                    }

                }
            }

        }


    }

    public final class MethodCallHandler implements k_2.c_2 {

        @Override
        public void onMethodCall(j_2 call, final k_2.d_2 result) {
            wc.b_2.a(MESSAGE_TAG, "onMethodCall: " + call.a);

            try {
                // A call with no method name is answered as not implemented instead of throwing in
                // the switch.
                if (call.a == null) {
                    result.notImplemented();
                    return;
                }
                switch (call.a) {
                    case "load":
                        // Positions are divided by 1000 on the way in. A missing value becomes the
                        // sentinel, which getPositionMs treats as having no pending target.
                        Number initialPosition = (Number) call.a("initialPosition");
                        Number initialIndex = (Number) call.a("initialIndex");
                        a0_2 mediaItem = parseAudioSource(call.a("audioSource"));
                        load(
                                mediaItem,
                                EmbedCodes.getEmbedCode(mediaItem),
                                (initialPosition != null ? initialPosition.longValue() / 1000 : -9223372036854775807L),
                                (initialIndex != null ? initialIndex.intValue() : null), result);
                        break;
                    case "play":
                        play(result);
                        break;
                    case "pause":
                        pause();
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setVolume":
                        // A missing or non-numeric argument throws here. The catch below reports
                        // it as an error rather than a success.
                        setVolume(((Number) call.a("volume")).floatValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setSpeed":
                        setSpeed(((Number) call.a("speed")).floatValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setPitch":
                        setPitch(((Number) call.a("pitch")).floatValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setSkipSilence":
                        // Only Boolean true enables; null or any other value disables.
                        setSkipSilence(Boolean.TRUE.equals(call.a("enabled")));
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setLoopMode":
                        setLoopMode(((Number) call.a("loopMode")).intValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setShuffleMode":
                        // True only when the argument equals Integer 1; null or any other value
                        // disables.
                        setShuffleMode(Objects.equals(call.a("shuffleMode"), 1));
                        result.success(new HashMap<String, Object>());
                        break;
                    // Unsupported calls still get a success reply, so callers receive a normal
                    // answer.
                    case "setShuffleOrder":
                        wc.b_2.b(MESSAGE_TAG, "setShuffleOrder: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setAutomaticallyWaitsToMinimizeStalling":
                        wc.b_2.b(MESSAGE_TAG, "setAutomaticallyWaitsToMinimizeStalling: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setCanUseNetworkResourcesForLiveStreamingWhilePaused":
                        wc.b_2.b(MESSAGE_TAG, "setCanUseNetworkResourcesForLiveStreamingWhilePaused: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setPreferredPeakBitRate":
                        wc.b_2.b(MESSAGE_TAG, "setPreferredPeakBitRate: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "seek":
                        Number position = (Number) call.a("position");
                        // The cast requires an Integer. Any other numeric type throws and is
                        // reported through the catch.
                        Integer index = (Integer) call.a("index");
                        seek(position != null ? position.longValue() / 1000 : -9223372036854775807L, index, result);
                        break;
                    case "concatenatingInsertAll":
                        wc.b_2.b(MESSAGE_TAG, "concatenatingInsertAll: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "concatenatingRemoveRange":
                        wc.b_2.b(MESSAGE_TAG, "concatenatingRemoveRange: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "concatenatingMove":
                        wc.b_2.a(MESSAGE_TAG, "concatenatingMove: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "audioEffectSetEnabled":
                        wc.b_2.b(MESSAGE_TAG, "audioEffectSetEnabled not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "androidLoudnessEnhancerSetTargetGain":
                        wc.b_2.b(MESSAGE_TAG, "androidLoudnessEnhancerSetTargetGain not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "androidEqualizerGetParameters":
                        wc.b_2.b(MESSAGE_TAG, "androidEqualizerGetParameters not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "androidEqualizerBandSetGain":
                        wc.b_2.b(MESSAGE_TAG, "androidEqualizerBandSetGain not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setAndroidAudioAttributes":
                        setAudioAttributes(
                                ((Number) call.a("contentType")).intValue(),
                                ((Number) call.a("flags")).intValue(),
                                ((Number) call.a("usage")).intValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // The text is passed as the error code, with null message and details.
                result.error("Illegal state: " + e.getMessage(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
                result.error("Error: " + e, null, null);
            }finally {
                // Runs after every call, including failed ones, so state queued by updateState in
                // a handler is sent after the result.
                sendPendingState();
            }
        }

        private void setAudioAttributes(
                int contentType, int flags, int usage) {
            o1.b_2 audioAttributes = new o1.b_2.e_2()
                    .c(contentType)
                    .d(flags)
                    .f(usage)
                    .a();
            // Apply once buffering is over
            if (player.h() == 2) {
                pendingAudioAttributes = audioAttributes;
            }else{
                player.M0(audioAttributes, false);
            }
        }

        private a0_2 parseAudioSource(Object json) {
            return MediaSourceBuilder.Companion.create(context, json).build();
        }


        private void seek(final long position, final Integer index, final k_2.d_2 result) {
            final long positionToSeek = position;
            long currentPosition = player.R0();
            // A seek still in flight is answered with success before the new one replaces it. Only
            // one seek result is held at a time.
            cancelPendingSeek();
            // Seeking to the current position is answered at once and leaves no pending state.
            if (currentPosition == positionToSeek) {
                result.success(new HashMap<String, Object>());
                return;
            }
            pendingPositionMs = positionToSeek;
            seekResult = result;
            try {
                if (index != null) {
                    player.y(index, positionToSeek);
                } else {
                    player.r(positionToSeek);
                }
            } catch (RuntimeException e) {
                // The pending state is rolled back before rethrowing, so getPositionMs falls back
                // to R0(). onMethodCall then reports the error.
                seekResult = null;
                pendingPositionMs = null;
                throw e;
            }
        }

        private void cancelPendingSeek() {
            if (seekResult != null) {
                try {
                    seekResult.success(new HashMap<String, Object>());
                } catch (RuntimeException e) {
                    // The result may already have been answered
                }
                seekResult = null;
                pendingPositionMs = null;
            }
        }


        private void load(
                a0_2 mediaSource,
                String embedCode,
                long initialPosition,
                Integer initialIndex,
                k_2.d_2 result) {
            wc.b_2.a(MESSAGE_TAG, "load:" + mediaSource.a + " initialIndex:" + initialIndex + ", initialPosition: " + initialPosition + " url:" + (mediaSource.b != null ? mediaSource.b.a : null));
            // A load still waiting is answered with an empty success before being replaced, so
            // each result gets exactly one reply.
            if (loadResult != null) {
                loadResult.success(new HashMap<String, Object>());
                loadResult = null;
            }
            if (audioPipeline != null) {
                if (audioPipeline.sendCommand(embedCode, mediaSource.b != null && mediaSource.b.a != null ? mediaSource.b.a.toString() : null)) {
                    completed.set(false);
                    // Carries over the last play or pause request to the new item.
                    player.d0(playRequested.get());
                    // This must be stored before notifyLoadIfReady, which answers it at once if
                    // h() is already 3.
                    loadResult = result;
                    player.i();
                    notifyLoadIfReady();
                }else {
                    result.error("Failed to load media", "An error occurred", null);
                }
            } else {
                result.error("Failed to load media", "An error occurred", null);
            }
        }

        private void pause() {
            // Cleared so a later load starts without d0(true).
            playRequested.set(false);
            player.e();
            player.d0(false);
            // A play still waiting is answered here, since playback will not reach its end while
            // paused.
            if (playResult != null) {
                playResult.success(new HashMap<String, Object>());
                playResult = null;
            }

        }

        private void play(k_2.d_2 result) {
            playRequested.set(true);
            // Only one play result is held; an earlier one is answered before the new call is
            // handled.
            if (playResult != null) {
                playResult.success(new HashMap<String, Object>());
                playResult = null;
            }
            // When s0() is already true, the call is answered at once and l() is not called.
            if (player.s0()) {
                result.success(new HashMap<String, Object>());
                return;
            }

            playResult = result;
            player.l();
            // Playback already ended.
            if (player.h() == 4) {
                playResult.success(new HashMap<String, Object>());
                playResult = null;
            }

        }

        private void setVolume(float volume) {
            player.s(volume);

        }

        private void setSpeed(float speed) {
            n0_2 currentPlaybackParameters = player.p();
            // Exact float comparison; an unchanged value skips both the parameter update and the
            // state rebuild.
            if (currentPlaybackParameters.a == speed) {
                return;
            }
            player.j(new n0_2(speed, currentPlaybackParameters.b));
            // The queued state is sent by onMethodCall's finally block.
            updateState();

        }

        private void setPitch(float pitch) {
            n0_2 currentPlaybackParameters = player.p();
            if (currentPlaybackParameters.b == pitch) {
                return;
            }
            player.j(new n0_2(currentPlaybackParameters.a, pitch));
            updateState();

        }

        private void setSkipSilence(boolean enabled) {
            if (audioPipeline != null) {
                audioPipeline.setActive(enabled);
            }
        }

        private void setLoopMode(int mode) {
            player.m(mode);

        }

        private void setShuffleMode(boolean enabled) {
            player.D(enabled);
        }
    }

    private void notifyLoadIfReady() {
        // Answers only when h() is 3. Otherwise the result stays pending for M or sendError.
        if (loadResult != null && player.h() == 3) {
            HashMap response = new HashMap();
            response.put("duration", getDurationMs());
            loadResult.success(response);
            loadResult = null;
        }
    }

    private void schedulePositionUpdates() {
        // Removing first keeps only one polling chain, even if state 2 is reported repeatedly.
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }
}
