/*
 * Runs a Media3 session service that owns one ExoPlayer and one MediaSession, and also hands a
 * separate binder to an audio plugin. onCreate builds the player and session, then broadcasts the
 * session id to every registered plugin callback. When media items arrive, a pending URI slot is
 * opened per embed code. The custom source factory turns each item's serialized MediaSourceBuilder
 * into a (possibly nested) MediaSource, and its HTTP loads pass through a resolving data source.
 * resolveDataSpec waits on those slots and the binder's setPreference fills them, so the two meet
 * in SessionState.pendingResolutions. setSettings feeds playback state whose setter rebuilds the
 * custom buttons and commands that onConnect grants.
 */
package com.peltalix.adventures_in_odyssey_flutter_app.media_session

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ClippingMediaSource
import androidx.media3.exoplayer.source.ConcatenatingMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.ShuffleOrder
import androidx.media3.exoplayer.source.SilenceMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionCommands
import androidx.media3.session.SessionResult
import app.audio.AudioServiceConfig
import app.audio.AudioServicePlaybackState
import app.audio.channel.EmbedCodes
import app.audio.channel.MediaSourceBuilder
import app.audio.channel.MediaSourceBuilder.Type
import app.mediasession.MediaSessionServiceCallback
import app.mediasession.MediaSessionService.MediaSessionServiceStub
import app.media.MediaItemResolver
import app.media.SessionServiceHolder
import com.peltalix.adventures_in_odyssey_flutter_app.R
import com.peltalix.adventures_in_odyssey_flutter_app.MainActivity
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves as both the service and the session's callback, so every controller request in this class
 * is answered by the same instance that owns the player.
 */
class AIOMediaSessionService: MediaSessionService(), MediaSession.Callback {
    /**
     * One string serves as log tag, session id, the "id" extra and the message sent to plugin
     * callbacks, so those always match.
     */
    private val mediaSessionId = "AIOMediaSessionService"
    private val playerListener = PlayerListener()
    /**
     * Returned from onBind only for the plugin's bind action; controllers get the
     * MediaSessionService binder instead.
     */
    val binder = SessionBinder()
    /**
     * Null before initMediaService and after releaseMediaSession; onGetSession, the binder and
     * onStartCommand all branch on that.
     */
    var mediaSession: MediaSession? = null
        private set
    /**
     * Holds playback state, buttons and pending URI slots shared by the binder, the session
     * callbacks and the data-source path.
     */
    val sessionState = SessionState()

    companion object {
        @Volatile
        var bootTimeOffset: Long = 0L
        // Shared generator whose next long seeds each concatenating source's shuffle order.
        val random = Random()
    }

    init {
        Log.d(mediaSessionId, "init")
        bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    }

    /**
     * A null return makes Media3 reject the connection, so controllers can connect only while a
     * session exists.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        Log.d(mediaSessionId, "onGetSession:$mediaSessionId")
        // Return the same mediaSession for all controllers
        return mediaSession
    }

    override fun onUpdateNotification(session: MediaSession, startInForegroundRequired: Boolean) {
        Log.d(mediaSessionId, "onUpdateNotification::$startInForegroundRequired")
        super.onUpdateNotification(session, startInForegroundRequired)
    }

    /**
     * Builds a bare notification used only to enter the foreground when a media button arrives
     * with no session.
     */
    fun createNotification(): Notification {
        val context = applicationContext
        // On O and later the channel is created on every call; Android treats re-creating an
        // existing channel id as an update, not a duplicate.
        val mgr = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                "default_channel_id",
                "AIOC",
                NotificationManager.IMPORTANCE_DEFAULT
            ).also { it.description = "General notifications" }
            mgr.createNotificationChannel(ch)
            Notification.Builder(
                context,
                "default_channel_id"
            ).setSmallIcon(R.drawable.small_icon)
        } else {
            Notification.Builder(context)
                .setSmallIcon(R.drawable.small_icon)
        }

        // Priority affects only pre-O devices; on O and later the channel importance decides.
        return builder.setPriority(Notification.PRIORITY_LOW)
            .setAutoCancel(true)
            .build()
    }

    /**
     * Tears down in order: session and player first, then the foreground notification, then the
     * service itself; sessionState is reset again after stopSelf.
     */
    fun disposeService() {
        Log.d(mediaSessionId, "dispose")
        releaseMediaSession()
        stopForeground(true)
        clearListener()
        stopSelf()
        sessionState.reset()
    }

    /**
     * Player is emptied, stopped and released before the session so nothing plays once the session
     * is gone; clearing the field afterwards lets initMediaService build a fresh one.
     */
    fun releaseMediaSession() {
        Log.d(mediaSessionId, "disposeMediaSession")
        // reset clears only config and the button lists; pendingResolutions, customLayout,
        // sessionCommands and playbackState survive into the next session.
        sessionState.reset()
        mediaSession?.apply {
            this.player.clearMediaItems()
            this.player.stop()
            this.player.release()
            this.release()
        }
        mediaSession = null
    }

    /**
     * Creates the player and the media session unless a session already exists.
     */
    private fun initMediaService() {
        Log.d(mediaSessionId, "initMediaService")
        // Prevent re-initialization if already initialized
        if (mediaSession != null) {
            // Returning early keeps the existing player and its queue when updateExtras or
            // onCreate calls again.
            Log.d(mediaSessionId, "initMediaService: already initialized, skipping")
            return
        }
        val playerBuilder = ExoPlayer.Builder(this).apply {
            // Every item the player loads goes through MediaSourceFactory.createMediaSource below
            // rather than the default factory.
            setMediaSourceFactory(
                MediaSourceFactory()
            )
            // Both buffer bounds are Int.MAX_VALUE ms, so the duration limits alone never stop
            // loading; playback starts after 2500 ms buffered, or 5000 ms after a rebuffer.
            setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        /* minBufferMs = */ Int.MAX_VALUE,
                        /* maxBufferMs = */ Int.MAX_VALUE,
                        /* bufferForPlaybackMs = */ 2500,
                        /* bufferForPlaybackAfterRebufferMs = */ 5000
                    )
                    .build()
            )
        }
        val exoPlayer = playerBuilder.build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
            playWhenReady = false
            // ExoPlayer pauses by itself when audio output becomes noisy, such as headphones being
            // unplugged.
            setHandleAudioBecomingNoisy(true)
            addListener(playerListener)
        }
        // The session is built on this wrapper, which the mediaPlayer getter casts back to; giving
        // the session any other player would make that cast throw.
        val player = MediaPlayerWrapper(this, exoPlayer)
        // Build the session
        val sessionBuilder = MediaSession.Builder(this, player).apply {
            setId(mediaSessionId)
            val extras = Bundle().apply {
                putString("id", mediaSessionId)
            }
            setExtras(extras)
            setCallback(this@AIOMediaSessionService)

            // Applies buttons from a playback state that arrived before the session existed; later
            // states push their layout through the setter instead.
            sessionState.customLayout?.also { buttons ->
                setCustomLayout(buttons)
            }
        }
        setMediaNotificationProvider(
            SessionServiceHolder(
                this
            )
        )
        // Session is built last so all builder options, callback and layout are in place first.
        mediaSession = sessionBuilder.build()
        // beginBroadcast returns how many callbacks are registered and must be paired with
        // finishBroadcast, hence the finally.
        val count = binder.callbacks.beginBroadcast()
        try {
            for (i in 0 until count) {
                binder.callbacks.getBroadcastItem(i)
                    .onMessage(mediaSessionId)
            }
        } finally {
            binder.callbacks.finishBroadcast()
        }

    }

    override fun onPlaybackResumption(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        // Resumption offers no items: an empty list, start index 0 and position 0.
        return Futures.immediateFuture(MediaSession.MediaItemsWithStartPosition(emptyList(), 0, 0))
    }

    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<MutableList<MediaItem>> {
        val log = mediaItems.joinToString { EmbedCodes.getEmbedCode(it) }
        Log.d(mediaSessionId, "onAddMediaItems")
        Log.d(mediaSessionId, log)

        for (item in mediaItems) {
            // A new slot is made only when none exists or the old one was cancelled, so a URI
            // already delivered by setPreference, or a waiter already blocked in resolveDataSpec,
            // keeps the same deferred.
            if (sessionState.pendingResolutions[EmbedCodes.getEmbedCode(item)] == null || sessionState.pendingResolutions[EmbedCodes.getEmbedCode(item)]?.isCancelled == true) {
                sessionState.pendingResolutions[EmbedCodes.getEmbedCode(item)] =
                    CompletableDeferred<Uri>()
            }
        }
        // Items pass through unchanged, so their request extras reach createMediaSource exactly as
        // the controller sent them.
        return Futures.immediateFuture(mediaItems)
    }

    override fun onDisconnected(session: MediaSession, controller: MediaSession.ControllerInfo) {
        Log.d(mediaSessionId, "onDisconnected")
        super.onDisconnected(session, controller)
    }

    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle
    ): ListenableFuture<SessionResult> {
        Log.d(mediaSessionId, "onCustomCommand: $customCommand ${customCommand.customAction}")
        return super.onCustomCommand(session, controller, customCommand, args)
    }

    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo
    ): MediaSession.ConnectionResult {
        Log.d(mediaSessionId, "onConnect")
        // Starts from Media3's default grant and adds the custom commands built by the
        // playbackState setter; a controller connecting before any state has arrived gets only the
        // defaults, and later commands are not pushed to it.
        val connectionResult = super.onConnect(session, controller)
        val sessionCommands =
            connectionResult.availableSessionCommands
                .buildUpon().also { builder ->
                    sessionState.sessionCommands?.also { commands ->
                        builder.addSessionCommands(commands.commands)
                    }
                }.build()
        return MediaSession.ConnectionResult.accept(
            sessionCommands,
            connectionResult.availablePlayerCommands
        )
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(mediaSessionId, "onBind")
        // 1) bound by the audio service plugin
        val action = intent?.action
        // Only this action returns the plugin binder; any other intent, including null, gets
        // MediaSessionService's own binding.
        if (action == "com.peltalix.adventures_in_odyssey_flutter_app.ACTION_BIND_AudioServicePluginHandler") {
            return binder
        }
        // 2) otherwise, let MediaSessionService keep its default (track by MediaController)
        return super.onBind(intent)
    }

    override fun onCreate() {
        Log.d(mediaSessionId, "onCreate")
        super.onCreate()
        // Player setup
        initMediaService()
    }

    /**
     * Releases the media session and stops the service.
     */
    override fun onDestroy() {
        Log.d(mediaSessionId, "onDestroy")
        disposeService()
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Log.d(
            mediaSessionId,
            "onStartCommand, intent:$intent mediaSessionId:$mediaSessionId"
        )
        // If we don't yet have a session, handle the headset‑button
        if (mediaSession == null
            && intent?.action == Intent.ACTION_MEDIA_BUTTON
        ) {
            // Promote to foreground
            startForeground(1001, createNotification())
            // Launch the UI
            val uiIntent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK is required to start an activity from a service context; CLEAR_TASK
                // replaces any existing task of the app.
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(uiIntent)
            // NOT_STICKY keeps the system from recreating the service after it is killed.
            return START_NOT_STICKY
        }

        // The base class still handles the intent, but its return value is replaced by
        // START_NOT_STICKY.
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }

    /**
     * Called when the app is removed from the recent app list.
     *
     * Disposes the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d(mediaSessionId, "onTaskRemoved")
        // Swiping the app away from recents disposes the session and stops the service.
        disposeService()
        super.onTaskRemoved(rootIntent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d(mediaSessionId, "onUnBind")
        return super.onUnbind(intent)
    }

    /**
     * Only setDrmSessionManagerProvider, setLoadErrorHandlingPolicy and getSupportedTypes reach
     * the default factory; sources built in createSourceForItem never use it, so those settings do
     * not apply to them.
     */
    private inner class MediaSourceFactory : MediaSource.Factory {
        private val defaultFactory = DefaultMediaSourceFactory(this@AIOMediaSessionService)

        override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
            return defaultFactory.setDrmSessionManagerProvider(drmSessionManagerProvider)
        }

        override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
            return defaultFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        }

        override fun getSupportedTypes(): IntArray {
            return defaultFactory.supportedTypes
        }

        override fun createMediaSource(mediaItem: MediaItem): MediaSource {
            Log.d(mediaSessionId, "createMediaSource:${mediaItem.mediaId}")
            // The extra must be a serialized MediaSourceBuilder; when absent it is null and the
            // item falls to the else branch, and a value of another type makes the cast throw.
            val request =
                mediaItem.requestMetadata.extras?.getSerializable("LoadRequestAudioSource") as MediaSourceBuilder?
            return createSourceForItem(mediaItem, request)
        }

        /**
         * Recurses for CONCATENATING, CLIPPING and LOOPING, always passing the outer mediaItem, so
         * nested sources share its metadata.
         */
        private fun createSourceForItem(
            mediaItem: MediaItem,
            request: MediaSourceBuilder?,
        ): MediaSource {
            Log.d(mediaSessionId, "createMediaSource:${mediaItem.mediaId} type:${request?.type}")
            // A null request or any type not listed below takes the else branch.
            return when (request?.type) {
                Type.PROGRESSIVE -> {
                    // request.uri is passed as the embed code, so the resolver looks up the URI
                    // slot keyed by it.
                    val dataSourceFactory = buildDataSourceFactory(
                        request!!.uri,
                        request
                    )
                    val mediaSourceFactory = ProgressiveMediaSource.Factory(
                        dataSourceFactory
                    )
                    // Replaces the item's id with the builder's id and attaches its tag; the
                    // shadowing local is the item actually loaded.
                    val mediaItem = mediaItem.buildUpon()
                        .setMediaId(request.mediaId.toString())
                        .setTag(request.tag)
                        .build()
                    mediaSourceFactory.createMediaSource(mediaItem)
                }
                Type.DASH -> {
                    val dataSourceFactory = buildDataSourceFactory(
                        request!!.uri,
                        request
                    )
                    val mediaSourceFactory = DashMediaSource.Factory(
                        dataSourceFactory
                    )
                    // Forces the MPD MIME type and replaces any metadata the item carried with an
                    // empty set.
                    val mediaItem = mediaItem.buildUpon()
                        .setMediaId(request.mediaId.toString())
                        .setMimeType(MimeTypes.APPLICATION_MPD)
                        .setTag(request.tag)
                        .setMediaMetadata(
                            MediaMetadata.Builder()
                                .build()
                        )
                        .build()
                    mediaSourceFactory.createMediaSource(mediaItem)
                }
                // TODO: Test
                Type.HLS -> {
                    val dataSourceFactory = buildDataSourceFactory(
                        request!!.uri,
                        request
                    )
                    val mediaSourceFactory = HlsMediaSource.Factory(
                        dataSourceFactory
                    )
                    val mediaItem = mediaItem.buildUpon()
                        .setMediaId(request.mediaId.toString())
                        .setMimeType(MimeTypes.APPLICATION_M3U8)
                        .build()
                    mediaSourceFactory.createMediaSource(mediaItem)
                    throw NotImplementedError()
                }
                Type.SILENCE -> {
                    // durationUs is required; a builder without it throws from the !! here.
                    val silenceMediaSource = SilenceMediaSource.Factory()
                        .setDurationUs(request!!.durationUs!!)
                        .setTag(request.tag)
                        .createMediaSource()
                    return silenceMediaSource
                }
                Type.CONCATENATING -> {
                    // Inside a matched branch request is non-null, so this and the later !! on
                    // request do not throw; children and shuffleIndices still must be present.
                    request!!
                    val children = request.children!!.map {
                        createSourceForItem(
                            mediaItem,
                            it
                        )
                    }
                    // Lazy preparation defaults to false when the builder leaves it unset.
                    val useLazyPreparation = request.useLazyPreparation ?: false
                    val shuffleIndices = request.shuffleIndices!!
                    // A fresh seed per source from the shared generator, combined with the
                    // builder's shuffleIndices, forms the shuffle order.
                    val seed = random.nextLong()
                    val shuffleOrder = ShuffleOrder.DefaultShuffleOrder(
                        shuffleIndices.toIntArray(),
                        seed
                    )
                    // First argument false makes the concatenation non-atomic, so each child can
                    // be seeked and skipped on its own.
                    ConcatenatingMediaSource(
                        false,
                        useLazyPreparation,
                        shuffleOrder,
                        *children.toTypedArray()
                    )
                }

                Type.CLIPPING -> {
                    val mediaSource =
                        createSourceForItem(mediaItem, request!!.child!!)
                    // Start and end are in microseconds and both are required.
                    ClippingMediaSource(mediaSource, request.clipStartUs!!, request.clipEndUs!!)
                }

                Type.LOOPING -> {
                    val count = request!!.loopCount!!
                    val mediaSource =
                        createSourceForItem(mediaItem, request.child!!)
                    // The same child instance is repeated loopCount times, e.g. 3 gives [child,
                    // child, child]; 0 gives an empty concatenation.
                    ConcatenatingMediaSource(
                        *(0 until count).map { mediaSource }.toTypedArray()
                    )
                }

                else -> {
                    // Without a builder the embed code comes from the item itself and no headers
                    // or custom user agent apply.
                    val dataSourceFactory = buildDataSourceFactory(
                        EmbedCodes.getEmbedCode(mediaItem),
                        null
                    )
                    val mediaSourceFactory =
                        ProgressiveMediaSource.Factory(dataSourceFactory)
                    mediaSourceFactory.createMediaSource(mediaItem)
                }
            }
        }

        /**
         * Chains three layers: an HTTP factory with agent, redirects and headers;
         * DefaultDataSource, which routes non-HTTP schemes locally and HTTP to it; and a
         * ResolvingDataSource whose resolver may rewrite the DataSpec before each open.
         */
        fun buildDataSourceFactory(
            embedCode: String,
            source: MediaSourceBuilder?,
        ): DataSource.Factory {
            Log.d(
                mediaSessionId,
                "buildDataSourceFactory:${embedCode}"
            )
            val headers = source?.headers
            // Falls back to "just_audio" when there is no builder or it sets no agent.
            val userAgent = source?.userAgent ?: "just_audio"
            val dataSourceFactory = DefaultHttpDataSource.Factory()
            dataSourceFactory.setUserAgent(
                userAgent
            )
            // Lets redirects switch between HTTP and HTTPS.
            dataSourceFactory.setAllowCrossProtocolRedirects(true)
            // Headers become default request properties on every HTTP request from this factory.
            if (headers != null) {
                dataSourceFactory.setDefaultRequestProperties(
                    headers
                )
            }

            // Try to resolve the URI before playback
            val nrmlDataSource =
                DefaultDataSource.Factory(this@AIOMediaSessionService, dataSourceFactory)
            val resolvingFactory = ResolvingDataSource.Factory(
                nrmlDataSource,
                MediaItemResolver(
                    this@AIOMediaSessionService,
                    embedCode
                )
            )
            return resolvingFactory
        }
    }

    /**
     * Blocks the calling thread until the URI slot for embedCode is completed or cancelled; there
     * is no timeout. E.g. with no entry for "x", it creates one and waits until setPreference("x",
     * uri) completes it, then returns the spec with that uri.
     */
    fun resolveDataSpec(
        service: AIOMediaSessionService,
        embedCode: String,
        originalDataSpec: DataSpec
    ): DataSpec = runBlocking {
        try {
            // Get or create the deferred for this embed code
            val deferred =
                service.sessionState.pendingResolutions[embedCode].let { existingDeferred ->
                    if (existingDeferred == null || existingDeferred.isCancelled) {
                        CompletableDeferred<Uri>().also {
                            service.sessionState.pendingResolutions[embedCode] = it
                        }
                    } else {
                        existingDeferred
                    }
                }
            Log.d(mediaSessionId, "buildDataSourceFactory: Resolving URI for ${embedCode}")
            Log.d(
                mediaSessionId,
                "isCompleted:${deferred.isCompleted}\nisCancelled:${deferred.isCancelled}"
            )
            val resolvedUri: Uri
            // Both branches call await; on a completed deferred it returns at once, so only
            // logging differs.
            if (!deferred.isCompleted) {
                Log.d(mediaSessionId, "buildDataSourceFactory: Awaiting url of $embedCode")
                resolvedUri = deferred.await()
                Log.d(mediaSessionId, "buildDataSourceFactory: Received url of $embedCode")
            } else {
                resolvedUri = deferred.await()
                Log.d(
                    mediaSessionId,
                    "buildDataSourceFactory: URL available for $embedCode $resolvedUri"
                )
            }
            // Update the DataSpec with the resolved URI
            originalDataSpec.withUri(resolvedUri)
        } catch (e: Exception) {
            Log.d(
                mediaSessionId,
                "buildDataSourceFactory: Error resolving URI for $embedCode",
                e
            )
            // A cancelled slot throws CancellationException from await and lands here, so the load
            // proceeds with the spec it was given.
            originalDataSpec // Fallback to original
        }
    }


    inner class SessionBinder : MediaSessionServiceStub() {
        /**
         * RemoteCallbackList drops callbacks whose remote process has died and is safe for
         * concurrent broadcast.
         */
        val callbacks: RemoteCallbackList<MediaSessionServiceCallback> =
            RemoteCallbackList()

        override fun setSession(session: Map<*, *>?): Boolean {
            return true
        }

        override fun applyOptions(options: Map<*, *>?): Boolean {
            return try {
                // Expects the "config" entry to be a map; null options or a missing or non-map
                // entry throw and yield false.
                val configMap = options!!["config"] as Map<String, Any?>
                val config = AudioServiceConfig.fromMap(configMap)
                sessionState.config = config
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        override fun setMetadata(metadata: Map<*, *>?): Boolean {
            return true
        }

        override fun setQueue(queue: Map<*, *>?): Boolean {
            return true
        }

        /**
         * Returns false when there is no session, since there is no player to forward to.
         */
        override fun setActive(active: Boolean): Boolean {
            return mediaPlayer?.let {
                it.setActive(active)
                true
            } ?: false
        }

        /**
         * Callbacks registered before the session existed receive its id from initMediaService;
         * this covers ones registered later by sending the id at once.
         */
        override fun registerCallback(callback: MediaSessionServiceCallback) {
            Log.d(mediaSessionId, "registerCallback: $callback")
            callbacks.register(callback)
            if (mediaSession != null) {
                binder.callbacks.beginBroadcast()
                try {
                    callback.onMessage(mediaSession!!.id)
                } finally {
                    binder.callbacks.finishBroadcast()
                }
            }
        }

        override fun unregisterCallback(callback: MediaSessionServiceCallback) {
            Log.d(mediaSessionId, "unregisterCallback: $callback")
            callbacks.unregister(callback)
        }

        override fun sendCommand(command: Map<*, *>?): Boolean {
            return true
        }

        /**
         * Null whenever no session exists.
         */
        override fun getSessionId(): String? {
            return mediaSession?.id
        }

        /**
         * Returns the wrapper's audio session id, or -1 with no session.
         */
        override fun getPlaybackState(): Int {
            return mediaPlayer?.getAudioSessionId() ?: -1
        }

        /**
         * Delivers a resolved URI for an embed code: key is the embed code, value the URI string.
         * Empty or null key or value returns false and changes nothing.
         */
        override fun setPreference(key: String?, value: String?): Boolean {
            Log.d(mediaSessionId, "setMediaItemUri: $key $value")
            return if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
                runBlocking {
                    try {
                        val uri = Uri.parse(value)
                        // Get or create the deferred for this embed code
                        val deferred = sessionState.pendingResolutions[key].let { existing ->
                            if (existing == null || existing.isCancelled) {
                                // Missing or cancelled slot: a new one is stored and completed
                                // below.
                                CompletableDeferred<Uri>().also {
                                    sessionState.pendingResolutions[key] = it
                                }
                            } else if (existing.isCompleted) {
                                // Completed with a different URI: a fresh slot replaces it so
                                // later resolves get the new URI; loads already resolved keep the
                                // old one. Same URI keeps the existing slot.
                                if (existing.await() != uri) {
                                    CompletableDeferred<Uri>().also {
                                        sessionState.pendingResolutions[key] = it
                                    }
                                } else {
                                    existing
                                }
                            } else {
                                existing
                            }
                        }
                        // Completing a pending slot wakes every resolveDataSpec waiter; on an
                        // already completed slot complete returns false, and true is still
                        // returned.
                        deferred.complete(uri)
                        true
                    } catch (e: Exception) {
                        Log.e(mediaSessionId, "Error in setMediaItemUri", e)
                        // Cancel to unblock any waiters
                        val deferred = sessionState.pendingResolutions[key]
                        // Cancelling a still-pending slot releases blocked waiters into their
                        // fallback, and the next lookup replaces the cancelled slot.
                        if (deferred != null && !deferred.isCompleted) {
                            deferred.cancel()
                        }
                        false
                    }
                }
            } else {
                false
            }
        }

        override fun setSettings(settings: Map<*, *>?): Boolean {
            return try {
                // The "state" entry must be a map; assigning the parsed state runs the
                // playbackState setter.
                val stateMap = settings!!["state"] as Map<String, Any?>
                val state = AudioServicePlaybackState.fromMap(stateMap)
                Log.d(mediaSessionId, state.toString())
                sessionState.playbackState = state
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        override fun hasSource(id: String?): Boolean {
            return true
        }

        override fun isConnected(): Boolean {
            return true
        }

        /**
         * Recreates the session after a release and does nothing while one exists; the extras are
         * not read.
         */
        override fun updateExtras(extras: Map<*, *>?): Boolean {
            initMediaService()
            return true
        }
    }

    inner class SessionState {
        /**
         * Built from custom buttons in the playbackState setter and added to each controller's
         * grant in onConnect.
         */
        var sessionCommands: SessionCommands? = null
        var config: AudioServiceConfig? = null
        /**
         * Read by initMediaService when building a session and rebuilt on each new playback state.
         */
        var customLayout: MutableList<CommandButton>? = null

        private val layoutButtons: MutableList<CommandButton> = mutableListOf()
        private val commandButtons: MutableList<CommandButton> = mutableListOf()
        /**
         * Compact action indices from the latest state, passed to every button conversion.
         */
        private var queueIndices: IntArray? = null

        /**
         * Maps an embed code to the deferred URI that setPreference completes and resolveDataSpec
         * awaits.
         */
        val pendingResolutions =
            ConcurrentHashMap<String, CompletableDeferred<Uri>>()
        var playbackState: AudioServicePlaybackState? = null
            set(newPlaybackState) {
                // Equal states (by ==) skip the rebuild entirely.
                if (field == newPlaybackState) return
                field = newPlaybackState
                // A null state is stored but leaves the previous buttons, layout and commands in
                // place.
                newPlaybackState ?: return

                layoutButtons.clear()
                commandButtons.clear()
                queueIndices = newPlaybackState.compactActionIndices
                // Example: controls [A with a player command, B without, C with] give layout [A,
                // C] and commands [B], so customLayout is [A, C, B] and B's session command is
                // granted.
                newPlaybackState.controls.forEachIndexed { index, audioServicePlaybackControl ->
                    val commandButton = audioServicePlaybackControl.toCommandButton(
                        this@AIOMediaSessionService, index, queueIndices
                    )
                    // Buttons without a player command carry a custom session command
                    if (commandButton.playerCommand == Player.COMMAND_INVALID) {
                        commandButtons.add(commandButton)
                    } else {
                        layoutButtons.add(commandButton)
                    }
                }
                customLayout = mutableListOf<CommandButton>().apply {
                    addAll(layoutButtons)
                    addAll(commandButtons)
                }

                customLayout?.also { customLayout ->
                    mediaSession?.setCustomLayout(customLayout)
                }

                // Only buttons with no player command contribute, and only if they carry a session
                // command.
                sessionCommands =
                    SessionCommands.Builder().also { builder ->
                        commandButtons.forEach { commandButton ->
                            commandButton.sessionCommand?.also {
                                builder.add(it)
                            }
                        }
                    }.build()
            }

        /**
         * Leaves customLayout, sessionCommands, playbackState and pendingResolutions untouched.
         */
        fun reset() {
            this.config = null
            this.layoutButtons.clear()
            this.commandButtons.clear()
        }
    }


    private inner class PlayerListener : Player.Listener {
    }

    /**
     * Null without a session; casts back to the wrapper that initMediaService built the session
     * with.
     */
    val mediaPlayer: MediaPlayerWrapper?
        get(
        ) = mediaSession?.player?.let {
            it as MediaPlayerWrapper
        }
}
