/*
 * Connects one MediaSessionController player to a Flutter method channel and two event streams,
 * all named with the same id. MethodCallHandler turns Dart calls into player and ServiceConnector
 * calls. Load, play and seek results stay open in fields until later player callbacks or newer
 * calls answer them. PlayerEventListener answers those results and, on each onEvents batch, sends
 * a playback-state map on the event stream and a settings snapshot on the data stream. updateState
 * queues a state in pendingPlaybackState and sendPendingState sends it once and clears it. release
 * stops polling, ends both streams and disconnects the pipeline.
 */
package app.audio.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.media.MediaSessionController;
import app.media.ServiceConnector;
import app.mediasession.MediaSessionServiceCallback;

import kotlin.TuplesKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.MapsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Tracks;
import androidx.media3.common.Metadata;
import androidx.media3.common.VideoSize;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.text.CueGroup;

import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.extractor.metadata.icy.IcyHeaders;
import androidx.media3.extractor.metadata.icy.IcyInfo;

/**
 * Positions and durations cross the channel scaled by 1000 from the player's values: outgoing
 * values are multiplied by 1000 and incoming positions are divided by 1000 before they reach the
 * player.
 */
public final class AudioPlayerHandler {

    /**
     * Used to build the ServiceConnector and to parse audio sources, and returned by getContext.
     */
    private final Context context;
    /**
     * Set in the constructor and set to null by release; load and setSkipSilence check it for null
     * before use.
     */
    ServiceConnector audioPipeline;
    /**
     * Carries playback-state maps built by buildPlaybackState and the errors sent by sendError.
     */
    private final EventStreamForwarder eventChannel;
    /**
     * Carries the PlayerState snapshots from sendDataEvent.
     */
    private final EventStreamForwarder dataChannel;
    private final MethodCallHandler methodCallHandler;
    private final MethodChannel methodChannel;
    private final MediaSessionController player;
    private final PlayerEventListener listener;

    /**
     * Bound to the main looper, so positionUpdater and the player reads inside it run on the main
     * thread.
     */
    private final Handler handler ;
    /**
     * Re-posts itself while the player is ready or buffering and stops by simply not re-posting,
     * so a state such as idle or ended ends the chain.
     */
    private final Runnable positionUpdater ;
    private final String channelId;

    /**
     * Filled only by onMetadata and onTracksChanged and never reset in this class, so once set
     * they appear in every later state map.
     */
    private IcyInfo icyInfo;
    private IcyHeaders icyHeaders;

    /**
     * Written by updateState and read then cleared by sendPendingState; null means nothing is
     * waiting to be sent.
     */
    PlaybackEventMessage pendingPlaybackState ;

    /**
     * Holds attributes set while buffering until onPlaybackStateChanged reaches ready or ended.
     */
    private AudioAttributes pendingAudioAttributes;
    /**
     * Each open result field holds at most one caller; load and play answer an older result with
     * an empty map before storing a new one, and seek does the same through cancelPendingSeek.
     */
    private MethodChannel.Result playResult;
    private MethodChannel.Result loadResult;


    /**
     * Seek target in player units, or null when no seek is pending; getPositionMs reports it
     * instead of the live position.
     */
    private Long pendingPositionMs;
    private MethodChannel.Result seekResult;
    /**
     * Set when play-when-ready drops at the end of a media item; forces the reported state to
     * ended until load or a play-when-ready change to true clears it.
     */
    private AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Remembers the last play or pause request so load can start the new item playing or paused to
     * match.
     */
    private AtomicBoolean playRequested = new AtomicBoolean(false);

    /**
     * Null when the pipeline reports C.AUDIO_SESSION_ID_UNSET, so the state map carries null
     * rather than the unset value.
     */
    private Integer audioSessionId;

    // Listeners for MediaSessionService events
    AudioSessionListener sessionListener;

    /**
     * Builds the listener, handler, call handler and updater before wiring the channels, then
     * attaches the player listener, connects the pipeline and reads the first session id.
     */
    public AudioPlayerHandler(final Context context, final io.flutter.plugin.common.BinaryMessenger binaryMessenger, String id, MediaSessionController player) {
        this.context = context;
        this.channelId = id;
        this.player = player;

        listener =new PlayerEventListener();
        // Creating the handler here lets positionUpdater capture it and post itself on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        methodCallHandler = new MethodCallHandler();
        positionUpdater = new Runnable() {
            @Override
            public void run() {
                // Publishes only when buffered and current positions differ; while equal nothing is
                // sent, but polling continues as the switch below decides.
                if(player.getBufferedPosition() != player.getCurrentPosition()) {
                    publishState();
                }
                // Keep polling only while ready or buffering.
                switch (player.getPlaybackState()){
                    case Player.STATE_READY:
                        // Polls every 500 ms while playing and every 1000 ms otherwise; buffering
                        // polls every 200 ms.
                        handler.postDelayed(this, player.isPlaying() ? 500 : 1000);
                        break;
                    case Player.STATE_BUFFERING:
                        handler.postDelayed(this, 200);
                        break;
                }
            }
        };

        io.flutter.Log.d(MESSAGE_TAG,"init");
        /// Initialize platform channel
        methodChannel =
                new MethodChannel(binaryMessenger, "com.ryanheise.just_audio.methods." + id);
        // The three channel names differ only in their middle segment and all end in the id, so
        // each handler instance has its own set.
        eventChannel = new EventStreamForwarder(binaryMessenger, "com.ryanheise.just_audio.events." + id);
        dataChannel = new EventStreamForwarder(binaryMessenger, "com.ryanheise.just_audio.data." + id);

        // From this point Dart calls on the method channel reach MethodCallHandler.onMethodCall.
        methodChannel.setMethodCallHandler(methodCallHandler);

        /// Initialize the audio pipeline
        player.addListener(listener);

        sessionListener = new AudioSessionListener();
        audioPipeline = new ServiceConnector(context);
        // Registered so onMessage can refresh the audio session id when the pipeline reports a
        // change.
        audioPipeline.addCallback(sessionListener);
        if(audioPipeline!= null) {
            // setAudioSessionId only queues a state here; nothing is sent until the next publish
            // or method call.
            setAudioSessionId(audioPipeline.getAudioSessionId());
        }
    }

    /**
     * Publishes the current playback state on the event channel.
     */
    private void publishState() {
        // Building first means any older queued state is replaced by a current one before it goes
        // out.
        updateState();
        sendPendingState();
    }

    private void sendDataEvent() {
        // Snapshot sent on the data channel after each onEvents call; the last field is 1 or 0 from
        // getShuffleModeEnabled().
        PlayerState playerState = new PlayerState(player.getPlayWhenReady(), player.getVolume(), player.getPlaybackParameters().speed, player.getPlaybackParameters().pitch, player.getRepeatMode(), (player.getShuffleModeEnabled() ? 1 : 0));
        dataChannel.success(playerState.toMap());
    }

    private void sendPendingState() {
        // Sends each queued state at most once; a second call with no updateState in between sends
        // nothing.
        if (pendingPlaybackState != null) {
            eventChannel.success(pendingPlaybackState.toMap());
            pendingPlaybackState = null;
        }
    }
    /**
     * Builds a map representation of the ICY metadata.
     */
    private Map buildIcyMap() {
        // Returns an empty map when neither ICY value is set; the "info" and "headers" keys appear
        // only once their value exists.
        Map icyMap = new HashMap<>();
        if (icyInfo != null) {
            Map infoMap = new HashMap<>();
            infoMap.put("title", icyInfo.title);
            infoMap.put("url", icyInfo.url);
            icyMap.put("info", infoMap);
        }
        if (icyHeaders != null) {
            Map headersMap = new HashMap<>();
            headersMap.put("bitrate", icyHeaders.bitrate);
            headersMap.put("genre", icyHeaders.genre);
            headersMap.put("name", icyHeaders.name);
            headersMap.put("metadataInterval", icyHeaders.metadataInterval);
            headersMap.put("url", icyHeaders.url);
            headersMap.put("isPublic", icyHeaders.isPublic);
            icyMap.put("headers", headersMap);
        }
        return icyMap;
    }

    /**
     * Completes a pending seek operation, clearing any state related to the seek.
     */
    private void completeSeek() {
        // Requires seekResult to be non-null; every caller checks it first. Clearing the target
        // before answering makes the next state report the player's real position.
        pendingPositionMs = null;
        seekResult.success(new HashMap<>());
        seekResult = null;
    }

    /**
     * Builds the current playback state as a playback event message.
     */
    PlaybackEventMessage buildPlaybackState() {
        long updatePosition = getPositionMs();
        // Wall-clock time in milliseconds, paired with the position so the receiver can tell when
        // that position was read.
        long updateTime = System.currentTimeMillis();

        // Convert from milliseconds to microseconds
        long bufferedPosition = (player.getBufferedPosition() * 1000);
        // The player's own state constant goes out unchanged unless the completed flag overrides
        // it.
        int playerProcessingState = player.getPlaybackState();
        // Once completed is set, the state is reported as ended until load or play
        // clears the flag.
        if (completed.get()) {
            playerProcessingState = Player.STATE_ENDED;
        }
        // Buffered position is raised to at least the reported position: a pending seek reporting
        // 8_000_000 with 3_000_000 buffered sends 8_000_000 for both.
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
        // Polling stops first so no re-posted updater reads a released player or writes to ended
        // streams.
        handler.removeCallbacks(positionUpdater);
        eventChannel.endOfStream();
        dataChannel.endOfStream();
        // The listener is removed before release so player callbacks can no longer publish or
        // answer results.
        player.removeListener(listener);
        player.release();
        // Later Dart calls on this channel no longer reach this handler.
        methodChannel.setMethodCallHandler(null);
        if (audioPipeline != null) {
            if (sessionListener != null) {
                // The callback is removed before disconnecting so onMessage cannot run against a
                // null pipeline.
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
        // Only queues the state; callers that want it delivered must follow with sendPendingState,
        // as publishState and the end of onMethodCall do.
        pendingPlaybackState = buildPlaybackState();

    }

    Context getContext(){
        return context;
    }

    long getPositionMs() {
        // While a seek is pending, its target is reported, not the current position, so it does
        // not jump back before the seek lands. The value is scaled by 1000: a target of 1234
        // reports 1_234_000.
        if (pendingPositionMs != null &&
                pendingPositionMs != C.TIME_UNSET) {
            return (pendingPositionMs * 1000);
        } else {
            // An unset current position reports 0.
            return player.getCurrentPosition() != C.TIME_UNSET ? (player.getCurrentPosition() * 1000) : 0;
        }
    }

    Long getDurationMs() {
        // An unset duration is reported as null, not as a number. Otherwise it is scaled by 1000.
        return (player.getDuration() == C.TIME_UNSET ? null : (player.getDuration() * 1000));
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * These accessors read the open results and settings without clearing them; each returns null
     * when nothing is pending.
     */
    public AudioAttributes getPendingAudioAttributes() {
        return pendingAudioAttributes;
    }

    public MethodChannel.Result getPlayResult() {
        return playResult;
    }

    public MediaSessionController getPlayer() {
        return player;
    }

    public MethodChannel.Result getLoadResult() {
        return loadResult;
    }

    public MethodChannel.Result getSeekResult() {
        return seekResult;
    }

    /**
     * Tag used by every log call in this class.
     */
    private static final String MESSAGE_TAG = "AIOMediaServiceMethodCallHandler";
    /**
     * Reports an error to the pending load request and the event channel.
     *
     * @param errorCode The error code.
     * @param errorMsg  The error message.
     */
    void sendError(String errorCode, String errorMsg, Object errorDetails) {
        // The pending load fails with this error once, while the event stream gets the error on
        // every call, even when no load is open.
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
        io.flutter.Log.d(MESSAGE_TAG, "setAudioSessionId: " + sessionId);
        // C.AUDIO_SESSION_ID_UNSET becomes null; any other id is stored as is, for example 42
        // stays 42.
        audioSessionId = (sessionId == C.AUDIO_SESSION_ID_UNSET
                ? null
                : sessionId);
        // The new id reaches Dart only with the next sendPendingState.
        updateState();
    }

    /**
     * Receives pipeline callbacks; only onMessage does work.
     */
    public final class AudioSessionListener extends MediaSessionServiceCallback.MediaSessionServiceCallbackStub {

        @Override
        public void onEvent(String event, Map data) {
            // Not handled
        }

        @Override
        public void onMessage(String sessionId) {
            // The sessionId argument is not used; the id is read again from the pipeline.
            setAudioSessionId(audioPipeline.getAudioSessionId());
        }

    }

    /**
     * Only onEvents, onPlaybackStateChanged, onPlayerError, onPlayWhenReadyChanged, onMetadata and
     * onTracksChanged have bodies; the other callbacks do nothing.
     */
    public final class PlayerEventListener implements Player.Listener {

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {

        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            // The load is answered before the state goes out, so the caller gets its load result
            // ahead of the matching state map; the data snapshot follows last.
            notifyLoadIfReady();
            publishState();
            sendDataEvent();
            io.flutter.Log.d(MESSAGE_TAG, "onEvents: " + events);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            io.flutter.Log.d(MESSAGE_TAG, "onPlaybackStateChanged: " + playbackState);
            switch (playbackState) {
                // Answers the pending load with its duration. Audio attributes deferred by
                // setAudioAttributes are applied only here or in case 4.
                case Player.STATE_READY:
                    if (loadResult != null) {
                        Map<String, Object> response = new HashMap<String, Object>();
                        response.put("duration", getDurationMs());
                        loadResult.success(response);
                        loadResult = null;
                    }
                    if (pendingAudioAttributes != null) {
                        player.setAudioAttributes(pendingAudioAttributes, false);
                        pendingAudioAttributes = null;
                    }
                    if (seekResult != null) {
                        completeSeek();
                    }
                    break;
                // The load is answered with an empty map here, without the duration that the ready
                // branch includes, and an open play result is answered since playback has
                // finished.
                case Player.STATE_ENDED:
                    if (loadResult != null) {
                        Map<String, Object> response = new HashMap<String, Object>();
                        loadResult.success(response);
                        loadResult = null;
                    }
                    if (pendingAudioAttributes != null) {
                        player.setAudioAttributes(pendingAudioAttributes, false);
                        pendingAudioAttributes = null;
                    }

                    if (playResult != null) {
                        playResult.success(new HashMap<String, Object>());
                        playResult = null;
                    }
                    break;
                // Starts the polling chain; positionUpdater keeps it going until the state leaves
                // ready and buffering.
                case Player.STATE_BUFFERING:
                    schedulePositionUpdates();
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }


        @Override
        public void onPlayerError(PlaybackException error) {
            // Logs the current item's id, index, item and URI before reporting, with null logged
            // where the item or its local configuration is missing.
            io.flutter.Log.e(MESSAGE_TAG, "onPlayerError: " + error, error);
            io.flutter.Log.d(MESSAGE_TAG, "onPlayerError:currentMediaItemId: " + (player.getCurrentMediaItem() != null ? player.getCurrentMediaItem().mediaId : null));
            io.flutter.Log.d(MESSAGE_TAG, "onPlayerError:currentMediaItemIndex: " + player.getCurrentMediaItemIndex());
            io.flutter.Log.d(MESSAGE_TAG, "onPlayerError:currentMediaItem: " + player.getCurrentMediaItem());
            if (player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration != null) {
                io.flutter.Log.d(MESSAGE_TAG, "onPlayerError:currentMediaItem.uri: " + player.getCurrentMediaItem().localConfiguration.uri);
            }else {
                io.flutter.Log.d(MESSAGE_TAG, "onPlayerError:currentMediaItem.uri: " + null);
            }
            // For an ExoPlaybackException the numeric type becomes the error code string; for
            // other playback errors the numeric errorCode is used instead.
            if (error instanceof ExoPlaybackException) {
                ExoPlaybackException exoError = (ExoPlaybackException) error;
                switch (exoError.type) {
                    case ExoPlaybackException.TYPE_RENDERER:
                        io.flutter.Log.w(MESSAGE_TAG, "TYPE_RENDERER: " + exoError.getRendererException().getMessage());
                        break;
                    case ExoPlaybackException.TYPE_SOURCE:
                        io.flutter.Log.w(MESSAGE_TAG, "TYPE_SOURCE: " + exoError.getSourceException().getMessage());
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        io.flutter.Log.w(MESSAGE_TAG, "TYPE_UNEXPECTED: " + exoError.getUnexpectedException().getMessage());
                        break;
                    default:
                        io.flutter.Log.w(MESSAGE_TAG, "default ExoPlaybackException: " + exoError.getUnexpectedException().getMessage());
                        break;
                }
                // Details carry the index of the current item under "index", and a missing message
                // is replaced by "An error occurred"; any open load fails with this error.
                AudioPlayerHandler.this.sendError(String.valueOf(exoError.type),
                        exoError.getMessage() != null ? exoError.getMessage() : "An error occurred", MapsKt.mapOf(TuplesKt.to("index", player.getCurrentMediaItemIndex())));
            } else {
                io.flutter.Log.w(MESSAGE_TAG, "default PlaybackException: " + error.getMessage());
                AudioPlayerHandler.this.sendError(String.valueOf(error.errorCode), error.getMessage() != null ? error.getMessage() : "An error occurred", MapsKt.mapOf(TuplesKt.to("index", player.getCurrentMediaItemIndex())));
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

        }

        @Override
        public void onVolumeChanged(float volume) {
        }


        @Override
        public void onCues(List cues) {

        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {

        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        @Override
        public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

        }

        @Override
        public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

        }

        @Override
        public void onLoadingChanged(boolean loading) {

        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        }

        @Override
        public void onDeviceVolumeChanged(int deviceVolume, boolean muted) {

        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

        }

        @Override
        public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Reaching the end of an item marks the state ended; a later change to play-when-ready
            // true clears it, while a change to false for any other reason, such as a pause after
            // the end, leaves it set.
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) {
                io.flutter.Log.d(MESSAGE_TAG, "onPlayWhenReadyChanged: PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM");
                completed.set(true);
            } else if (playWhenReady) {
                completed.set(false);
            }
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {

        }

        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

        }

        @Override
        public void onMetadata(Metadata metadata) {
            io.flutter.Log.d(MESSAGE_TAG, "onMetadata: " + metadata);
            // If several IcyInfo entries are present, the last one wins. A batch without one leaves
            // the previous value in place.
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry metadataItem = metadata.get(i);
                if (metadataItem instanceof IcyInfo) {
                    icyInfo = (IcyInfo) metadataItem;
                }
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }


        @Override
        public void onCues(CueGroup cueGroup) {

        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {

        }

        @Override
        public void onTracksChanged(Tracks trackGroups) {
            io.flutter.Log.d(MESSAGE_TAG, "onTracksChanged: " + trackGroups);
            // Scans every track of every group; the last IcyHeaders replaces icyHeaders. With none
            // found, the old value stays.
            for (int index = 0; index < trackGroups.getGroups().size(); index++) {
                Tracks.Group group = trackGroups.getGroups().get(index);
                TrackGroup mediaTrackGroup = group.getMediaTrackGroup();
                for (int i = 0; i < mediaTrackGroup.length; i++) {
                    // Formats without metadata are skipped, so tracks with no ICY data never clear
                    // icyHeaders.
                    Metadata metadata = mediaTrackGroup.getFormat(i).metadata;
                    if (metadata != null) {
                        for (int j = 0; j < metadata.length(); j++) {
                            Metadata.Entry metadataItem = metadata.get(j);
                            if (metadataItem instanceof IcyHeaders) {
                                icyHeaders = (IcyHeaders) metadataItem;
                            }
                        }
                    }

                }
            }

        }


    }

    /**
     * Each call is answered in one of three ways: at once, stored in a result field for a later
     * callback, or with an error from the catch blocks.
     */
    public final class MethodCallHandler implements MethodChannel.MethodCallHandler {

        @Override
        public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
            io.flutter.Log.d(MESSAGE_TAG, "onMethodCall: " + call.method);

            try {
                // A call with no method name is answered as not implemented before the switch,
                // which could not switch on null.
                if (call.method == null) {
                    result.notImplemented();
                    return;
                }
                switch (call.method) {
                    case "load":
                        // Incoming positions are divided by 1000, so 5_000_000 becomes 5000; an
                        // absent position becomes C.TIME_UNSET and load then skips seeking by
                        // position.
                        Number initialPosition = (Number) call.argument("initialPosition");
                        Number initialIndex = (Number) call.argument("initialIndex");
                        // A parse failure throws out of the switch and is answered by the catch
                        // blocks before load runs.
                        MediaItem mediaItem = parseAudioSource(call.argument("audioSource"));
                        load(
                                mediaItem,
                                EmbedCodes.getEmbedCode(mediaItem),
                                (initialPosition != null ? initialPosition.longValue() / 1000 : C.TIME_UNSET),
                                (initialIndex != null ? initialIndex.intValue() : null), result);
                        break;
                    case "play":
                        play(result);
                        break;
                    case "pause":
                        // Pause is answered at once; unlike play, it keeps no open result.
                        pause();
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setVolume":
                        // A missing volume unboxes null and throws, which the general catch turns
                        // into an error result.
                        setVolume(((Number) call.argument("volume")).floatValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setSpeed":
                        setSpeed(((Number) call.argument("speed")).floatValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setPitch":
                        setPitch(((Number) call.argument("pitch")).floatValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setSkipSilence":
                        // Only a Boolean true enables it; an absent or non-Boolean argument gives
                        // false.
                        setSkipSilence(Boolean.TRUE.equals(call.argument("enabled")));
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setLoopMode":
                        setLoopMode(((Number) call.argument("loopMode")).intValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setShuffleMode":
                        // True only for an argument equal to Integer 1; an absent value, 0, or a
                        // Long 1 gives false.
                        setShuffleMode(Objects.equals(call.argument("shuffleMode"), 1));
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setShuffleOrder":
                        // These calls are acknowledged with an empty success map and only logged,
                        // so the caller receives no error for them.
                        io.flutter.Log.w(MESSAGE_TAG, "setShuffleOrder: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setAutomaticallyWaitsToMinimizeStalling":
                        io.flutter.Log.w(MESSAGE_TAG, "setAutomaticallyWaitsToMinimizeStalling: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setCanUseNetworkResourcesForLiveStreamingWhilePaused":
                        io.flutter.Log.w(MESSAGE_TAG, "setCanUseNetworkResourcesForLiveStreamingWhilePaused: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setPreferredPeakBitRate":
                        io.flutter.Log.w(MESSAGE_TAG, "setPreferredPeakBitRate: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "seek":
                        // Same scaling as load; the index is cast to Integer, so a non-Integer
                        // index throws and is answered by the catch blocks.
                        Number position = (Number) call.argument("position");
                        Integer index = (Integer) call.argument("index");
                        seek(position != null ? position.longValue() / 1000 : C.TIME_UNSET, index, result);
                        break;
                    case "concatenatingInsertAll":
                        io.flutter.Log.w(MESSAGE_TAG, "concatenatingInsertAll: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "concatenatingRemoveRange":
                        io.flutter.Log.w(MESSAGE_TAG, "concatenatingRemoveRange: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "concatenatingMove":
                        io.flutter.Log.d(MESSAGE_TAG, "concatenatingMove: Not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "audioEffectSetEnabled":
                        io.flutter.Log.w(MESSAGE_TAG, "audioEffectSetEnabled not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "androidLoudnessEnhancerSetTargetGain":
                        io.flutter.Log.w(MESSAGE_TAG, "androidLoudnessEnhancerSetTargetGain not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "androidEqualizerGetParameters":
                        io.flutter.Log.w(MESSAGE_TAG, "androidEqualizerGetParameters not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "androidEqualizerBandSetGain":
                        io.flutter.Log.w(MESSAGE_TAG, "androidEqualizerBandSetGain not implemented");
                        result.success(new HashMap<String, Object>());
                        break;
                    case "setAndroidAudioAttributes":
                        // All three numbers are required; a missing one throws before any
                        // attributes are built.
                        setAudioAttributes(
                                ((Number) call.argument("contentType")).intValue(),
                                ((Number) call.argument("flags")).intValue(),
                                ((Number) call.argument("usage")).intValue());
                        result.success(new HashMap<String, Object>());
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result.error("Illegal state: " + e.getMessage(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
                result.error("Error: " + e, null, null);
            }finally {
                // Runs after every call, including failed ones, so a state queued by setSpeed or
                // setPitch reaches the event stream.
                sendPendingState();
            }
        }

        private void setAudioAttributes(
                int contentType, int flags, int usage) {
            // Built fresh on each call; while buffering the newest attributes overwrite any older
            // pending ones.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(contentType)
                    .setFlags(flags)
                    .setUsage(usage)
                    .build();
            // Apply once buffering is over
            if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                pendingAudioAttributes = audioAttributes;
            }else{
                player.setAudioAttributes(audioAttributes, false);
            }
        }

        private MediaItem parseAudioSource(Object json) {
            // Builds the MediaItem from the call's audio source data; any exception propagates to
            // onMethodCall.
            return MediaSourceBuilder.Companion.create(context, json).build();
        }


        private void seek(final long position, final Integer index, final MethodChannel.Result result) {
            // Read before cancelPendingSeek so the same-position check compares against the live
            // player position.
            long currentPosition = player.getCurrentPosition();
            // A seek still in flight is answered with success before the new one starts, whether
            // or not it landed.
            cancelPendingSeek();
            // Seeking to the current position of the current item is answered at once and leaves
            // no pending state.
            if (currentPosition == position && (index == null || index == player.getCurrentMediaItemIndex())) {
                result.success(new HashMap<String, Object>());
                return;
            }
            // Stored before seekTo so getPositionMs reports the target from now on; the result
            // stays open until the ready branch of onPlaybackStateChanged calls completeSeek.
            pendingPositionMs = position;
            seekResult = result;
            try {
                if (index != null) {
                    player.seekTo(index, position);
                } else {
                    player.seekTo(position);
                }
            } catch (RuntimeException e) {
                // The pending state is rolled back before rethrowing, so getPositionMs falls back
                // to the current position. onMethodCall then reports the error.
                seekResult = null;
                pendingPositionMs = null;
                throw e;
            }
        }

        private void cancelPendingSeek() {
            // Does nothing when no seek is pending; otherwise answers it and clears both fields
            // together.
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
                MediaItem mediaSource,
                String embedCode,
                long initialPosition,
                Integer initialIndex,
                MethodChannel.Result result) {
            io.flutter.Log.d(MESSAGE_TAG, "load:" + mediaSource.mediaId + " initialIndex:" + initialIndex + ", initialPosition: " + initialPosition + " url:" + (mediaSource.localConfiguration != null ? mediaSource.localConfiguration.uri : null));
            // An older load still waiting is answered with an empty map, without a duration, so
            // only one load result is ever open.
            if (loadResult != null) {
                loadResult.success(new HashMap<String, Object>());
                loadResult = null;
            }
            if (audioPipeline != null) {
                // The pipeline receives the embed code and the item's URI string, or null when the
                // item has no local configuration; a false return fails this load without touching
                // the player.
                if (audioPipeline.setMediaItemUri(embedCode, mediaSource.localConfiguration != null && mediaSource.localConfiguration.uri != null ? mediaSource.localConfiguration.uri.toString() : null)) {
                    // Clearing the flag here stops the new item from being reported as ended
                    // because of the previous one.
                    completed.set(false);
                    // The new item starts playing only if the last request was play rather than
                    // pause.
                    player.setPlayWhenReady(playRequested.get());
                    // Starts at the initial item and position, when the call names them.
                    if (initialIndex != null) {
                        player.seekTo(initialIndex, initialPosition);
                    } else if (initialPosition != C.TIME_UNSET) {
                        player.seekTo(initialPosition);
                    }
                    // This must be stored before notifyLoadIfReady, which answers it at once if
                    // the player is already ready.
                    loadResult = result;
                    // prepare runs after the initial seek so the player loads from the requested
                    // index and position.
                    player.prepare();
                    notifyLoadIfReady();
                }else {
                    result.error("Failed to load media", "An error occurred", null);
                }
            } else {
                result.error("Failed to load media", "An error occurred", null);
            }
        }

        private void pause() {
            // Cleared so a later load starts without setPlayWhenReady(true).
            playRequested.set(false);
            // Both calls are made so play-when-ready is false even if pause alone does not change
            // it.
            player.pause();
            player.setPlayWhenReady(false);
            // An open play result is answered here, since the play it waited for has been stopped.
            if (playResult != null) {
                playResult.success(new HashMap<String, Object>());
                playResult = null;
            }

        }

        private void play(MethodChannel.Result result) {
            playRequested.set(true);
            // A newer play answers the older one first, so only one play result is open at a time.
            if (playResult != null) {
                playResult.success(new HashMap<String, Object>());
                playResult = null;
            }
            // If play-when-ready is already set, the call is answered at once without play().
            if (player.getPlayWhenReady()) {
                result.success(new HashMap<String, Object>());
                return;
            }

            // Stays open until the ended branch of onPlaybackStateChanged, a pause or another play
            // answers it.
            playResult = result;
            player.play();
            // Playback already ended.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                playResult.success(new HashMap<String, Object>());
                playResult = null;
            }

        }

        private void setVolume(float volume) {
            // The value is passed through unchanged; no range check is made here.
            player.setVolume(volume);

        }

        private void setSpeed(float speed) {
            PlaybackParameters currentPlaybackParameters = player.getPlaybackParameters();
            // An unchanged speed returns without touching the player or queuing a state.
            if (currentPlaybackParameters.speed == speed) {
                return;
            }
            // The current pitch is kept, so changing speed does not reset it.
            player.setPlaybackParameters(new PlaybackParameters(speed, currentPlaybackParameters.pitch));
            updateState();

        }

        private void setPitch(float pitch) {
            PlaybackParameters currentPlaybackParameters = player.getPlaybackParameters();
            if (currentPlaybackParameters.pitch == pitch) {
                return;
            }
            // The current speed is kept, so changing pitch does not reset it.
            player.setPlaybackParameters(new PlaybackParameters(currentPlaybackParameters.speed, pitch));
            updateState();

        }

        private void setSkipSilence(boolean enabled) {
            // After release the pipeline is null and this becomes a no-op, though the call is
            // still answered with success.
            if (audioPipeline != null) {
                audioPipeline.setActive(enabled);
            }
        }

        private void setLoopMode(int mode) {
            // The integer is passed unchanged, so the caller's values are read as the player's
            // repeat-mode constants.
            player.setRepeatMode(mode);

        }

        private void setShuffleMode(boolean enabled) {
            // Shuffle changes appear in the next data snapshot from sendDataEvent, not in the
            // playback-state map.
            player.setShuffleModeEnabled(enabled);
        }
    }

    private void notifyLoadIfReady() {
        // Answers only when ready. Otherwise onPlaybackStateChanged or sendError answers it later.
        if (loadResult != null && player.getPlaybackState() == Player.STATE_READY) {
            // Same response shape as the ready branch of onPlaybackStateChanged; whichever runs
            // first answers the load and clears it.
            HashMap response = new HashMap();
            response.put("duration", getDurationMs());
            loadResult.success(response);
            loadResult = null;
        }
    }

    private void schedulePositionUpdates() {
        // Removing before posting keeps a single polling chain, so repeated buffering states do
        // not multiply the update rate.
        handler.removeCallbacks(positionUpdater);
        // The first run happens on the next main-loop pass rather than after a delay.
        handler.post(positionUpdater);
    }
}
