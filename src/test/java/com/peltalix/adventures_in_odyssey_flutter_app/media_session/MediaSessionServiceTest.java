/*
 * Robolectric tests of AIOMediaSessionService as Android drives it, with the main looper advanced
 * through host.pump and host.pumpUntil with timeouts. They check which binder each bind intent
 * gets, and that controllers share one session token and see custom commands. They check that a
 * resolver waits for a URI given later through the binder, and they build sources of each type and
 * check the timeline. Further tests cover the notification while playing, a media button start
 * with no session, and releasing the player and session on task removal or destroy. Each test gets
 * a new host, which is finished afterwards.
 */
package com.peltalix.adventures_in_odyssey_flutter_app.media_session;

import static app.start.Dart.CLIENT;
import static app.start.Dart.HANDLER;
import static app.start.Dart.config;
import static app.start.Dart.item;
import static app.start.Dart.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionToken;

import app.audio.channel.MediaSourceBuilder;
import app.media.MediaItemResolver;
import com.peltalix.adventures_in_odyssey_flutter_app.R;
import app.start.AppHost;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 12 to 16: the media session service as Android drives it. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionServiceTest {
    private final AppHost host = new AppHost(line -> { });
    /**
     * The service instance that the host created, so the binder, player and session checked here
     * belong to it.
     */
    private final AIOMediaSessionService service = host.service;

    @After
    public void tearDown() {
        // Finishes the host after each test so that the next test starts with a new one.
        host.finish();
    }

    /**
     * The connection completes only while the main looper runs, so the future is pumped for up to
     * 5000 ms before get().
     */
    private MediaController connect() throws Exception {
        ListenableFuture<MediaController> future = new MediaController.Builder(host.app,
                new SessionToken(host.app, new ComponentName(host.app, AIOMediaSessionService.class))).buildAsync();
        host.pumpUntil(future::isDone, 5000);
        return future.get();
    }

    private Player player() {
        return service.getMediaPlayer();
    }

    /**
     * Turns a source map into the media item that the player receives.
     */
    private MediaItem request(Map<String, Object> source) {
        return MediaSourceBuilder.Companion.create(host.app, source).build();
    }

    /**
     * The duration is in microseconds, so 1_000_000 is one second, as the clipping check below
     * depends on.
     */
    private static Map<String, Object> silence(String id, long durationUs) {
        return Map.of("type", "silence", "id", id, "duration", durationUs);
    }

    @Test
    public void thePluginsBindGetsTheSessionBinderAndEveryControllerTheOneSession() throws Exception {
        // Binding with the host's action returns the service's own SessionBinder.
        assertSame(service.getBinder(), service.onBind(new Intent(host.app, AIOMediaSessionService.class)
                .setAction(AppHost.BIND_ACTION)));
        // Binding through the media session service interface returns a different binder.
        assertNotSame(service.getBinder(), service.onBind(new Intent(MediaSessionService.SERVICE_INTERFACE)));

        // Settings are applied before any controller connects, so the custom action named
        // "favourite" is among the commands that the connections get.
        service.getBinder().setSettings(Map.of("state", Map.of("controls", List.of(Map.of("androidIcon", "drawable/x",
                "label", "Favourite", "action", 25, "customAction", Map.of("name", "favourite", "extras", Map.of()))))));
        MediaController first = connect();
        MediaController second = connect();

        assertEquals("AIOMediaSessionService", first.getConnectedToken().getExtras().getString("id"));
        // Both controllers connect to the same token, so there is only one session.
        assertEquals(first.getConnectedToken(), second.getConnectedToken());
        assertTrue(second.getAvailableSessionCommands().contains(new SessionCommand("favourite", android.os.Bundle.EMPTY)));
    }

    @Test
    public void anEmbedCodesUriReachesItsSourceWhicheverComesFirst() throws Exception {
        AIOMediaSessionService.SessionBinder binder = service.getBinder();
        // A placeholder request whose URI the resolver is expected to replace.
        DataSpec spec = new DataSpec(Uri.parse("https://example.org/placeholder"));

        // When the preference is set before resolving, the resolver returns its URI at once.
        assertTrue(binder.setPreference("before", "file:///before"));
        assertEquals(Uri.parse("file:///before"), new MediaItemResolver(service, "before").resolveDataSpec(spec).uri);

        // Resolving "after" runs on another thread because the resolver blocks until that key gets
        // a URI. The 200 ms sleep then shows that it is still waiting.
        CompletableFuture<DataSpec> waiting =
                CompletableFuture.supplyAsync(() -> new MediaItemResolver(service, "after").resolveDataSpec(spec));
        Thread.sleep(200);
        assertFalse(waiting.isDone());
        // Setting the preference releases the waiting resolver with the new URI.
        assertTrue(binder.setPreference("after", "file:///after"));
        assertEquals(Uri.parse("file:///after"), waiting.get().uri);

        // A changed URI replaces the old one.
        assertTrue(binder.setPreference("before", "file:///changed"));
        assertEquals(Uri.parse("file:///changed"), new MediaItemResolver(service, "before").resolveDataSpec(spec).uri);

        // An empty key or an empty URI is refused.
        assertFalse(binder.setPreference("", "file:///x"));
        assertFalse(binder.setPreference("empty", ""));
        // A refused preference leaves no pending resolution under its key.
        assertNull(service.getSessionState().getPendingResolutions().get("empty"));
    }

    @Test
    public void sourcesAreBuiltFromTheItemsLoadRequest() {
        // A DASH source keeps its id and gets the MPD mime type even with the embed-code suffix on
        // its URI.
        player().addMediaItem(request(Map.of("type", "dash", "id", "d", "uri", "https://example.org/d.mpd##embedCode=D##")));
        assertEquals("d", player().getMediaItemAt(0).mediaId);
        assertEquals(MimeTypes.APPLICATION_MPD, player().getMediaItemAt(0).localConfiguration.mimeType);
        // The HLS branch builds its source, then throws as written.
        assertThrows(kotlin.NotImplementedError.class,
                () -> player().addMediaItem(request(Map.of("type", "hls", "id", "h", "uri", "https://example.org/h.m3u8"))));
        // Clears the items so that each case below starts with an empty playlist.
        player().clearMediaItems();

        // Two one-second silences with shuffle order [1, 0] form one item that gives two timeline
        // windows once the player is ready.
        player().addMediaItem(request(Map.of("type", "concatenating", "id", "c", "useLazyPreparation", true,
                "shuffleOrder", List.of(1, 0), "children", List.of(silence("s1", 1_000_000), silence("s2", 1_000_000)))));
        player().prepare();
        host.pumpUntil(() -> player().getPlaybackState() == Player.STATE_READY, 5000);
        assertEquals(2, player().getCurrentTimeline().getWindowCount());
        player().clearMediaItems();

        // Clipping 0.5 s to 1.5 s of a two-second silence gives one window of 1000 ms, and looping
        // three times gives three windows, so 1 + 3 windows in all. The clipped item is current,
        // so its 1000 ms is the duration.
        player().addMediaItem(request(Map.of("type", "clipping", "id", "cl", "start", 500_000, "end", 1_500_000,
                "child", silence("s3", 2_000_000))));
        player().addMediaItem(request(Map.of("type", "looping", "id", "l", "count", 3, "child", silence("s4", 1_000_000))));
        player().prepare();
        host.pumpUntil(() -> player().getPlaybackState() == Player.STATE_READY, 5000);
        assertEquals(1 + 3, player().getCurrentTimeline().getWindowCount());
        assertEquals(1000, player().getDuration());
    }

    @Test
    public void aProgressiveRequestWaitsForTheUriOfItsOwnUri() throws Exception {
        java.io.File file = app.start.Dart.wav();
        // The URI is only a key, so preparing leaves the player buffering while the resolver waits
        // for a URI under that key.
        player().addMediaItem(request(Map.of("type", "progressive", "id", "p", "uri", "request-uri")));
        player().prepare();
        host.pump(300);
        assertEquals(Player.STATE_BUFFERING, player().getPlaybackState());

        // Mapping the key to the WAV file lets loading go on, and the file's one second gives a
        // duration of 1000 ms.
        service.getBinder().setPreference("request-uri", Uri.fromFile(file).toString());
        host.pumpUntil(() -> player().getPlaybackState() == Player.STATE_READY, 5000);
        assertEquals("p", player().getCurrentMediaItem().mediaId);
        assertEquals(1000, player().getDuration());
        file.delete();
    }

    @Test
    public void playingShowsTheSessionsNotificationAndAMediaButtonWithoutASessionStartsTheApp() {
        // Sixty seconds of silence keeps playback running while the notification is awaited.
        player().addMediaItem(request(silence("s", 60_000_000)));
        player().prepare();
        player().play();
        host.pumpUntil(() -> shadowOf(service).getLastForegroundNotification() != null, 5000);
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertTrue(playing.extras.containsKey(Notification.EXTRA_MEDIA_SESSION));

        // With the task removed, the session is released, so the media button start that follows
        // arrives at a service with no session.
        host.removeTask();
        host.startService(Intent.ACTION_MEDIA_BUTTON);

        Notification started = shadowOf(service).getLastForegroundNotification();
        // The started notification uses the small_icon drawable.
        assertEquals(R.drawable.small_icon, started.getSmallIcon().getResId());
        assertTrue(host.lines.contains("service " + Intent.ACTION_MEDIA_BUTTON
                + ": foreground notification true, started activity " + com.peltalix.adventures_in_odyssey_flutter_app.MainActivity.class.getName()));
    }

    @Test
    public void removingTheTaskOrDestroyingTheServiceReleasesPlayerAndSession() {
        // Configuring and then queuing one item leaves one item on the wrapped ExoPlayer.
        host.call(CLIENT, "configure", Map.of("config", config()));
        host.call(HANDLER, "setQueue", queue(item("e1", "E1", "https://example.org/e1.mp3")));
        ExoPlayer exoPlayer = (ExoPlayer) service.getMediaPlayer().getWrappedPlayer();
        assertEquals(1, exoPlayer.getMediaItemCount());

        host.removeTask();

        // After task removal the session is gone, the player is released and empty, and the
        // service has stopped itself. The binder then refuses setActive and reports a playback
        // state of -1.
        assertNull(service.getMediaSession());
        assertTrue(exoPlayer.isReleased());
        assertEquals(0, exoPlayer.getMediaItemCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.getBinder().setActive(true));
        assertEquals(-1, service.getBinder().getPlaybackState());

        // Made again, then destroyed.
        service.getBinder().updateExtras(Map.of());
        exoPlayer = (ExoPlayer) service.getMediaPlayer().getWrappedPlayer();
        host.serviceController.destroy();
        assertNull(service.getMediaSession());
        assertTrue(exoPlayer.isReleased());
    }
}
