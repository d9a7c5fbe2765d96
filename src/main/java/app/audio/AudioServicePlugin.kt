/*
 * Connects Flutter method channels to a media3 MediaController bound to the app's media session
 * service. Attaching to the engine opens a client channel that handles "configure", creates an
 * AudioHandler that serves the handler channel, and creates a ServiceConnector proxy whose
 * readiness deferred is completed at once. When the proxy reports a session id through onMessage,
 * a controller is built asynchronously; once connected it is wrapped in a MediaSessionController
 * and the controller deferred completes. Handler calls suspend on these two deferreds before they
 * touch the proxy or the player, and service events go back to Dart over the handler channel.
 * Detaching releases everything and installs fresh deferreds, so a later attach starts from
 * scratch.
 */
package app.audio

import android.content.ComponentName
import android.content.Context
import android.util.Log
import androidx.annotation.OptIn
import androidx.core.content.ContextCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.audio.channel.EmbedCodes
import app.mediasession.MediaSessionServiceCallback.MediaSessionServiceCallbackStub
import app.media.MediaSessionController
import app.media.ServiceConnector
import app.media.PlaylistUtilsKt.indexOfMediaItem
import com.google.common.util.concurrent.ListenableFuture
import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Plays three roles: receiver of service callbacks (onEvent, onMessage), Flutter plugin lifecycle
 * target, and handler for the client method channel.
 */
internal class AudioServicePlugin : MediaSessionServiceCallbackStub(), FlutterPlugin,
    MethodChannel.MethodCallHandler {
    init {
        Log.d(LOG_TAG, "init")
    }

    companion object {
        private const val LOG_TAG = "AIOAudioServicePlugin"
    }

    /**
     * Non-null only between onAttachedToEngine and onDetachedFromEngine; onMessage treats null as
     * "detached" and returns early.
     */
    var context: Context? = null
    private var messenger: BinaryMessenger? = null
    private var methodChannel: MethodChannel? = null
    /**
     * Assigned by AudioHandler's init and cleared by its dispose; invokeHandlerMethod does nothing
     * while it is null.
     */
    private var handlerChannel: MethodChannel? = null
    private var audioHandler: AudioHandler? = null
    private var sessionProxy: ServiceConnector? = null
    private var playerListener: AudioServicePlugin.PlayerListener? = null
    private var mediaPlayer: MediaSessionController? = null
    /**
     * Id of the session that is connected or being connected; onMessage compares against it to
     * drop repeats, and it goes back to null on a failed connection or on detach.
     */
    private var sessionId: String? = null
    /**
     * Completed in onAttachedToEngine; on detach it is cancelled and replaced, so a coroutine
     * still awaiting the old instance gets a CancellationException instead of hanging.
     */
    private var sessionProxyReady: CompletableDeferred<Unit?> = CompletableDeferred()
    /**
     * Completed by handleMediaControllerFuture; cancelled and replaced when a different session id
     * arrives or the engine detaches.
     */
    private var mediaControllerReady: CompletableDeferred<Unit?> = CompletableDeferred()

    /**
     * Every callback only calls the Player.Listener default; an instance is added to the
     * controller when it connects and removed on detach.
     */
    @OptIn(UnstableApi::class)
    inner class PlayerListener : Player.Listener {
        override fun onRepeatModeChanged(repeatMode: Int) {
            super.onRepeatModeChanged(repeatMode)
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            super.onShuffleModeEnabledChanged(shuffleModeEnabled)
        }

        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
            super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }

        override fun onTracksChanged(tracks: Tracks) {
            super.onTracksChanged(tracks)
        }

        override fun onIsLoadingChanged(isLoading: Boolean) {
            super.onIsLoadingChanged(isLoading)
        }

        override fun onVolumeChanged(volume: Float) {
            super.onVolumeChanged(volume)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            super.onMediaItemTransition(mediaItem, reason)
        }

        override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
            super.onAudioAttributesChanged(audioAttributes)
        }

        override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
            super.onSkipSilenceEnabledChanged(skipSilenceEnabled)
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
        }

        override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
            super.onSeekBackIncrementChanged(seekBackIncrementMs)
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            super.onPlaybackParametersChanged(playbackParameters)
        }

        override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
            super.onPlaylistMetadataChanged(mediaMetadata)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
        }

        override fun onCues(cueGroup: CueGroup) {
            super.onCues(cueGroup)
        }

        override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
            super.onSeekForwardIncrementChanged(seekForwardIncrementMs)
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            super.onLoadingChanged(isLoading)
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            super.onMediaMetadataChanged(mediaMetadata)
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
        }

        override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
            super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {
            super.onSurfaceSizeChanged(width, height)
        }

        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
            super.onDeviceInfoChanged(deviceInfo)
        }

        override fun onPlayerErrorChanged(error: PlaybackException?) {
            super.onPlayerErrorChanged(error)
        }

        override fun onCues(cues: MutableList<Cue>) {
            super.onCues(cues)
        }

        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
            super.onAvailableCommandsChanged(availableCommands)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            super.onTimelineChanged(timeline, reason)
        }

        override fun onEvents(player: Player, events: Player.Events) {
            super.onEvents(player, events)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
        }

        override fun onAudioSessionIdChanged(audioSessionId: Int) {
            super.onAudioSessionIdChanged(audioSessionId)
        }

        override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
            super.onDeviceVolumeChanged(volume, muted)
        }

        override fun onMetadata(metadata: Metadata) {
            super.onMetadata(metadata)
        }

        override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
            super.onTrackSelectionParametersChanged(parameters)
        }
    }

    /**
     * Serves the handler channel and keeps the last queue and playback state sent from Dart. It
     * must be constructed after messenger is set, because init dereferences it with !!.
     */
    inner class AudioHandler : MethodChannel.MethodCallHandler {
        /**
         * Last queue received, before filtering; getEffectiveQueue derives the list actually given
         * to the player from it.
         */
        var queue: List<MediaItem>? = null
        var playbackState: AudioServicePlaybackState? = null
        /**
         * Mirrors queueIndex of the last stored playback state.
         */
        var stateCode: Int? = null


        init {
            Log.d(LOG_TAG, "AudioHandlerInterface#init")
            handlerChannel = MethodChannel(
                messenger!!,
                "com.ryanheise.audio_service.handler.methods",
            )
            handlerChannel!!.setMethodCallHandler(this)
        }

        /**
         * True only when the gap is strictly greater than the threshold: threshold 5000, actual
         * 12000, expected 6000 gives 6000 > 5000, so true; a gap of exactly 5000 is false.
         */
        private fun isPositionOutOfSync(
            threshold: Long,
            actualPositionMs: Long,
            expectedPositionMs: Long
        ): Boolean {
            return abs(actualPositionMs - expectedPositionMs) > threshold
        }

        /**
         * After this, invokeHandlerMethod finds no channel and sends nothing to Dart.
         */
        fun dispose() {
            Log.d(LOG_TAG, "AudioHandlerInterface#dispose")
            handlerChannel?.setMethodCallHandler(null)
            handlerChannel = null
        }

        // Items that require a current match are only kept while they are the player's current item
        private fun getEffectiveQueue(): List<MediaItem>? {
            // Returns null when no queue was ever set. The current item is read again for each
            // flagged item, and with no controller it is null, so every flagged item is dropped.
            // Example: queue [A, B, C] with only B flagged and A current yields [A, C].
            val queue = queue
            if (queue != null) {
                val effectiveQueue = mutableListOf<MediaItem>()
                for (mediaItem in queue) {
                    if (MediaItemUtils.requiresCurrentMatch(mediaItem)) {
                        val currentMediaItem = mediaPlayer?.getCurrentMediaItem()
                        if (currentMediaItem?.mediaId == mediaItem.mediaId) {
                            effectiveQueue.add(mediaItem)
                        }
                    } else {
                        effectiveQueue.add(mediaItem)
                    }
                }
                return effectiveQueue
            }
            return null
        }

        /**
         * Puts one item into the player: an item already in the list is replaced in place,
         * otherwise it is appended. The player then seeks only if needed, and the empty-map
         * success reply goes back only once the item is in place.
         */
        private suspend fun setMediaItem(call: Map<*, *>, result: MethodChannel.Result) {
            waitForMediaController()
            val call = call as Map<String, Any>
            val mediaItem =
                AudioServiceMediaItem.fromMap(
                    call["mediaItem"] as Map<String, Any>
                ).toMediaItem()
            // The exception reaches onMethodCall's catch and becomes result.error.
            val player = mediaPlayer ?: throw Exception("player not initialized")


            Log.d(LOG_TAG, "setMediaItem: ${EmbedCodes.getEmbedCode(mediaItem)}")

            val startPositionMs = MediaItemUtils.getStartPosition(mediaItem) 

            // C.INDEX_UNSET means the item is not in the player's list.
            var index = indexOfMediaItem(player, mediaItem)
            if (index == C.INDEX_UNSET) {
                Log.d(LOG_TAG, "setMediaItem: mediaItem not in queue, adding it")
                player.addMediaItem(mediaItem)
                // Looked up again after the append; if it is still unset, the error reply below is
                // sent and nothing is prepared.
                index = indexOfMediaItem(player, mediaItem)
            } else {
                player.replaceMediaItem(index, mediaItem)
            }
            if (index == C.INDEX_UNSET) {
                Log.d(
                    LOG_TAG,
                    "setMediaItem: failed to add mediaItem to queue"
                )
                result.error(
                    "MEDIA_ITEM_SET_FAILED",
                    "Failed to add media item to queue",
                    null
                )
                return
            } else if (
                index != player.currentMediaItemIndex || !player.playWhenReady && isPositionOutOfSync(
                    5000,
                    player.currentPosition,
                    startPositionMs
                )
            ) {
                // Because && binds tighter than ||, this runs when the item is not current, or
                // when it is current, paused and more than 5000 ms away from its start. Example:
                // paused at 20000 with start 14000 gives a gap of 6000, so it seeks to that index
                // at 14000; while playing it never seeks on drift alone.
                Log.d(
                    LOG_TAG,
                    "setMediaItem: seekTo: $index:$startPositionMs"
                )
                player.seekTo(index, startPositionMs)
                player.prepare()
            }
            // Reached on every successful path, so the player is prepared whether or not a seek
            // happened.
            player.prepare()
            Log.d(
                LOG_TAG,
                "setMediaItem: completed - Current mediaId: ${player.currentMediaItem?.mediaId}, url: ${player.currentMediaItem?.localConfiguration?.uri}art: ${player.currentMediaItem?.mediaMetadata?.artworkUri}"
            )
            result.success(HashMap<String, Any>())
        }

        /**
         * Equal only when the lists are equal by List equality and every item pair also carries
         * extras of the same size with matching values. Two null queues, or any item without
         * extras, give false, so such queues are always applied again.
         */
        private fun isSameQueue(
            oldQueue: List<MediaItem>?,
            newQueue: List<MediaItem>?
        ): Boolean {

            if (oldQueue != newQueue) {
                return false
            }

            // null
            if (oldQueue == null || newQueue == null) {
                return false
            }

            // length
            if (oldQueue.size != newQueue.size) return false

            for (i in oldQueue.indices) {
                val oldExtras = oldQueue[i].mediaMetadata.extras
                val newExtras = newQueue[i].mediaMetadata.extras

                // null
                if (oldExtras == null || newExtras == null) return false

                // length
                if (oldExtras.size() != newExtras.size()) return false

                // values
                for (key in oldExtras.keySet()) {
                    // Only the old keys are iterated; with equal sizes, a key missing from the new
                    // bundle reads as null and makes the values differ.
                    if (oldExtras[key] != newExtras[key]) return false
                }
            }

            return true
        }

        /**
         * A null list gives an empty result and null entries are skipped: [m1, null, m2] yields
         * two items.
         */
        private fun toMediaItems(
            rawMediaItems: List<Map<*, *>?>?
        ): List<MediaItem> {
            val mediaItems = mutableListOf<MediaItem>()
            if (rawMediaItems != null) {
                for (rawMediaItem in rawMediaItems) {
                    if (rawMediaItem != null) {
                        val map = rawMediaItem as Map<String, Any>
                        mediaItems.add(
                            AudioServiceMediaItem.fromMap(map).toMediaItem()
                        )
                    }
                }
            }
            return mediaItems
        }

        /**
         * Stores the queue, filters it, then reconciles the player's list in two passes: first
         * remove what the filtered list lacks, then add, move or refresh each item into its target
         * slot. Returns false only if an exception is thrown.
         */
        fun applyQueue(newQueue: List<MediaItem>): Boolean {
            try {
                if (isSameQueue(queue, newQueue)) {
                    Log.d(LOG_TAG, "setQueue: queue is the same, skip")
                    return true
                }

                Log.d(
                    LOG_TAG,
                    "setQueue:mediaId: ${newQueue.mapIndexed { i, it -> "$i:${it.mediaId}" }}"
                )
                Log.d(
                    LOG_TAG,
                    "setQueue:title: ${newQueue.mapIndexed { i, it -> "$i:${it.mediaMetadata.title}" }}"
                )
                Log.d(
                    LOG_TAG,
                    "setQueue:uri: ${newQueue.mapIndexed { i, it -> "$i:${it.localConfiguration?.uri}" }}"
                )

                // Must be assigned first, because getEffectiveQueue reads this field rather than a
                // parameter.
                queue = newQueue
                val effectiveQueue = getEffectiveQueue() ?: emptyList()

                Log.d(
                    LOG_TAG,
                    "setQueue::effectiveQueue: ${effectiveQueue.mapIndexed { i, it -> "$i:${it.mediaMetadata.title}" }}"
                )
                // Without a controller the queue is only stored; the player's list is left
                // untouched and true is returned.
                val player = mediaPlayer ?: return true
                val currentItem = player.getCurrentMediaItem()
                val currentItemIndex = player.getCurrentMediaItemIndex()
                val currentPosition = player.getCurrentPosition()

                // Only logged; the reconciliation below does not use it.
                val currentItemNewIndex =
                    effectiveQueue.indexOfFirst { it.mediaId == currentItem?.mediaId }
                Log.d(
                    LOG_TAG,
                    "setQueue: currentItem:${currentItem?.mediaId}:${currentItem?.mediaMetadata?.title} currentItemIndex:$currentItemIndex currentPosition:$currentPosition currentItemNewIndex:$currentItemNewIndex"
                )
                // Runs from the end, so removing an entry never shifts the indices still to be
                // visited.
                for (oldIndex in player.mediaItemCount - 1 downTo 0) {
                    val mediaItem = player.getMediaItemAt(oldIndex)
                    val newIndex = effectiveQueue.indexOfFirst { it.mediaId == mediaItem.mediaId }
                    if (newIndex == -1) {
                        Log.d(
                            LOG_TAG,
                            "setQueue: removeMediaItem: $oldIndex:${mediaItem.mediaId}:${mediaItem.mediaMetadata.title}"
                        )
                        player.removeMediaItem(oldIndex)
                        continue
                    }
                }
                // Walks target positions in order. Example: player [C, A], target [A, C]: A is
                // found at 1 and moved to 0, giving [A, C], then C is already at 1 and is
                // refreshed. Player [A, C], target [B, A, C]: B is missing and is inserted at 0.
                for (newIndex in 0 until effectiveQueue.size) {
                    val mediaItem = effectiveQueue[newIndex]


                    val oldIndex = indexOfMediaItem(player, mediaItem)
                    if (oldIndex == C.INDEX_UNSET) {
                        Log.d(
                            LOG_TAG,
                            "setQueue: addMediaItem: $newIndex:${mediaItem.mediaId}:${mediaItem.mediaMetadata.title}"
                        )
                        player.addMediaItem(newIndex, mediaItem)
                    } else if (oldIndex != newIndex) {
                        Log.d(
                            LOG_TAG,
                            "setQueue: moveMediaItem: $oldIndex->$newIndex:${mediaItem.mediaId}:${mediaItem.mediaMetadata.title}"
                        )
                        player.moveMediaItem(oldIndex, newIndex)
                    } else {
                        // Takes metadata and the rest of the new item but keeps the URI the player
                        // already holds for that slot.
                        val currentMediaItem = player.getMediaItemAt(newIndex)
                        player.replaceMediaItem(
                            newIndex,
                            mediaItem.buildUpon()
                                .setUri(currentMediaItem.localConfiguration?.uri).build()
                        )
                    }
                }
                Log.d(LOG_TAG, "setQueue: done")
                Log.d(
                    LOG_TAG,
                    "setQueue:mediaId: ${(0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId }}"
                )
                Log.d(
                    LOG_TAG,
                    "setQueue:title: ${(0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaMetadata.title }}"
                )
                Log.d(
                    LOG_TAG,
                    "setQueue:uri: ${(0 until player.mediaItemCount).map { player.getMediaItemAt(it).localConfiguration?.uri }}"
                )
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * A null arguments map throws and yields false. A missing "queue" entry becomes an empty
         * list, which applyQueue turns into removing every item from the player.
         */
        suspend fun updateQueue(call: Map<*, *>?): Boolean {
            return try {
                waitForMediaController()
                val newQueue = (call!!["queue"] as List<*>?)?.map { it as Map<*, *> }
                val newMediaItems = toMediaItems(newQueue)
                applyQueue(newMediaItems)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Only stores the state locally after the controller is ready. In onMethodCall it is
         * checked before the proxy call, so the proxy's setState runs only when this succeeds.
         */
        suspend fun setState(call: Map<*, *>?): Boolean {
            return try {
                waitForMediaController()
                val newState = setPlaybackState(
                    AudioServicePlaybackState.fromMap(
                        call!!["state"] as Map<String, Any>
                    )
                )
                return newState
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Kept for later reads; nothing is pushed to the player here.
         */
        private fun setPlaybackState(newState: AudioServicePlaybackState): Boolean {
            return try {
                Log.d(LOG_TAG, newState.toString())

                // save state for later use
                playbackState = newState
                stateCode = newState.queueIndex

                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }


        /**
         * Each call runs in a coroutine on the main dispatcher and first waits for the proxy.
         * Arguments that are not a map, a false return from a helper or a cancelled deferred all
         * end in the single catch, which replies with the message as the error code. Each branch
         * must reply exactly once.
         */
        override fun onMethodCall(
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            Log.d(LOG_TAG, "onMethodCall: ${call.method}")
            // A new scope per call, not tied to the plugin's lifecycle, so a suspended call can
            // outlive a detach.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    waitForSessionProxy()
                    val proxy = sessionProxy!!
                    // Calls without map arguments fail here and get an error reply.
                    val arguments = call.arguments as Map<String, Any>

                    when (call.method) {
                        "setMediaItem" -> {
                            Log.d(LOG_TAG, "setMediaItem: $arguments")
                            // setMediaItem sends its own success or error reply.
                            setMediaItem(arguments, result)
                        }

                        "androidForceEnableMediaButtons" -> {
                            if (proxy.forceEnableMediaButtons(arguments)) {
                                result.success(HashMap<String, Any>())
                            } else {
                                throw Exception("Failed to force enable media buttons")
                            }
                        }

                        "setAndroidPlaybackInfo" -> {
                            if (proxy.setAndroidPlaybackInfo(arguments)) {
                                result.success(HashMap<String, Any>())
                            } else {
                                throw Exception("Failed to set android playback info")
                            }
                        }

                        "stopService" -> if (proxy.stopService(arguments)) {
                            result.success(HashMap<String, Any>())
                        } else {
                            throw Exception("Failed to stop service")
                        }

                        "setQueue" ->
                            if (updateQueue(arguments)) {
                                result.success(HashMap<String, Any>())
                            } else {
                                throw Exception("Failed to set queue")
                            }

                        "setState" ->
                            if (setState(arguments) && proxy.setState(arguments)) {
                                result.success(HashMap<String, Any>())
                            } else {
                                throw Exception("Failed to set state")
                            }

                        "notifyChildrenChanged" ->
                            if (proxy.notifyChildrenChanged(arguments)) {
                                result.success(HashMap<String, Any>())
                            } else {
                                throw Exception("Failed to notify children changed")
                            }

                        else -> {
                            result.notImplemented()
                        }
                    }
                } catch (e: Exception) {
                    Log.d(LOG_TAG, "onMethodCall: ${call.method} error ${e.message}")
                    e.printStackTrace()
                    result.error(e.message ?: "Unknown", null, null)
                }
            }
        }
    }

    @OptIn(UnstableApi::class)
    private fun handleMediaControllerFuture(mediaControllerFuture: ListenableFuture<MediaController>) {
        Log.d(LOG_TAG, "MediaController connected")
        // This runs on the main executor after the future completes, so get() does not block. A
        // failed connection is logged and forgets the session id, so the next onMessage tries again.
        val mediaController = try {
            mediaControllerFuture.get()
        } catch (e: ExecutionException) {
            Log.e(LOG_TAG, "MediaController connection failed", e)
            sessionId = null
            return
        }
        mediaPlayer = MediaSessionController(mediaController)
        playerListener = PlayerListener()
        mediaPlayer!!.addListener(playerListener!!)

        Log.d(
            LOG_TAG,
            "before completing mediaControllerConnected ${mediaControllerReady.isCompleted}"
        )
        // Resumes every coroutine suspended in waitForMediaController.
        mediaControllerReady.complete(null)
        Log.d(
            LOG_TAG,
            "after completing mediaControllerConnected ${mediaControllerReady.isCompleted}"
        )
        return
    }

    /**
     * Fire-and-forget: no result callback is passed, so Dart's reply is not observed.
     */
    private fun invokeHandlerMethod(method: String, arguments: Any?) {
        Log.d(LOG_TAG, "invokeMethod: $method $arguments")
        this@AudioServicePlugin.handlerChannel?.invokeMethod(
            method,
            arguments
        )
    }

    /**
     * Returns at once when already connected; otherwise it suspends and throws if the deferred is
     * cancelled by a reset.
     */
    private suspend fun waitForMediaController() {
        if (mediaControllerReady.isCompleted) {
            return
        }
        Log.d(LOG_TAG, "Waiting for MediaController")
        mediaControllerReady.await()
        return
    }

    /**
     * Same pattern as waitForMediaController, for the proxy deferred completed at attach.
     */
    private suspend fun waitForSessionProxy() {
        if (sessionProxyReady.isCompleted) {
            return
        }
        Log.d(LOG_TAG, "Waiting for AIOMediaSessionProxy")
        sessionProxyReady.await()
        return
    }

    /**
     * Each service event is forwarded to Dart as a handler method of the same name; a null event
     * name throws on !!, and that is caught and logged here.
     */
    override fun onEvent(event: String?, arguments: Map<*, *>?) {
        try {

            invokeHandlerMethod(
                event!!,
                arguments
            )
        } catch (e: Exception) {
            Log.e(LOG_TAG, "audioServiceInvokeMethod: $e")
            e.printStackTrace()
        }
    }

    /**
     * Connects a MediaController to the session service for the given id, tearing down any
     * previous controller first.
     */
    override fun onMessage(sessionId: String) {
        Log.d(LOG_TAG, "onReady $sessionId")
        // if this plugin has been detached from the engine, do nothing
        if (context == null) return

        // if already connected or connecting, do nothing
        if (this.sessionId == sessionId) return
        // Recorded before connecting, so repeated calls with this id while the future is pending
        // are ignored.
        this.sessionId = sessionId


        // cleanup
        if (mediaPlayer != null) {
            Log.d(LOG_TAG, "releasing previous player")
            mediaPlayer!!.release()
            mediaPlayer = null
            // Waiters on the old connection fail with cancellation rather than wait on a
            // controller that will never come.
            mediaControllerReady.cancel()
            mediaControllerReady = CompletableDeferred()
        }


        // init
        val sessionToken =
            SessionToken(context!!, ComponentName(context!!, AIOMediaSessionService::class.java))
        // The listener is run on the main executor, so handleMediaControllerFuture touches plugin
        // state on the main thread.
        val mediaControllerFuture = MediaController.Builder(context!!, sessionToken).buildAsync()
        mediaControllerFuture.addListener(
            { -> handleMediaControllerFuture(mediaControllerFuture) },
            ContextCompat.getMainExecutor(context!!)
        )
    }

    /**
     * Order matters: messenger must be set before AudioHandler is built, and the callback is
     * registered before readiness completes, so waiters resume with a proxy already wired to this
     * plugin.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(LOG_TAG, "onAttachedToEngine")
        context = binding.applicationContext
        messenger = binding.binaryMessenger
        methodChannel = MethodChannel(messenger!!, "com.ryanheise.audio_service.client.methods")
        methodChannel!!.setMethodCallHandler(this)
        audioHandler = AudioHandler()
        sessionProxy = ServiceConnector(context!!)
        sessionProxy!!.addCallback(this)
        // Completed synchronously, so calls that arrive afterwards skip waiting.
        sessionProxyReady.complete(null)
        Log.d(LOG_TAG, "AIOMediaSessionProxy initialized")
    }

    /**
     * Clears engine references, then tears down the proxy and controller, replacing each deferred
     * so that a later attach starts unconnected.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(LOG_TAG, "onDetachedFromEngine")
        context = null
        messenger = null
        methodChannel?.setMethodCallHandler(null)
        audioHandler?.dispose()
        audioHandler = null

        //cleanup
        if (sessionProxy != null) {
            Log.d(LOG_TAG, "releasing previous AIOMediaSessionProxy")
            sessionProxy!!.removeCallback(this)
            sessionProxy!!.disconnect()
            sessionProxy = null
            // Pending handler calls waiting on the proxy are released with an error instead of
            // hanging.
            sessionProxyReady.cancel()
            sessionProxyReady = CompletableDeferred()
        }

        //cleanup
        if (mediaPlayer != null) {
            // The listener is detached and the controller released, so nothing stays bound to the
            // service; the next attach connects a new one.
            playerListener?.let { mediaPlayer?.removeListener(it) }
            playerListener = null
            mediaPlayer!!.release()
            mediaPlayer = null
            mediaControllerReady.cancel()
            mediaControllerReady = CompletableDeferred()
        }
        // Reset so the same session id reported after a re-attach connects again.
        sessionId = null
    }

    /**
     * Handles only "configure" on the client channel; every other method replies notImplemented.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        Log.d(LOG_TAG, "onMethodCall: ${call.method}")
        try {
            when (call.method) {
                "configure" -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            waitForSessionProxy()
                            val didUpdateAudioServiceConfig =
                                sessionProxy!!.configure(call.arguments as Map<String, Any?>)
                            if (!didUpdateAudioServiceConfig) {
                                throw Exception("Failed to configure audio service")
                            }

                            // If the service already has a session, connect to it now instead of
                            // waiting for onMessage; success is returned without waiting for the
                            // controller to finish connecting.
                            sessionProxy!!.getCurrentId()?.let { onMessage(it) }

                            result.success(HashMap<String, Any>())

                        } catch (e: Exception) {
                            e.printStackTrace()
                            result.error(
                                e.message ?: "Unknown",
                                null,
                                null
                            )
                        }
                    }
                }

                else -> {
                    Log.d(LOG_TAG, "onMethodCall: ${call.method} not implemented")
                    result.notImplemented()
                }
            }
        } catch (e: Exception) {
            // Covers only errors thrown while dispatching; failures inside the launched coroutine
            // are answered by its own catch.
            e.printStackTrace()
            result.error(
                e.message ?: "Unknown",
                null,
                null
            )
        }
    }
}
