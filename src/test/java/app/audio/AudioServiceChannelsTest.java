/*
 * Drives audio_service's client and handler channels through a full AppHost and checks what
 * reaches the media session service: its config, its player's playlist and current item, its
 * session layout and commands, and events sent back to Dart. Each test starts from a fresh host
 * that has already answered configure, and finishes that host afterwards. The handler helper waits
 * 200 ms of app time after each reply, so player changes that follow the reply settle before the
 * assertions read the player directly.
 */
package app.audio;

import static app.start.Dart.CLIENT;
import static app.start.Dart.HANDLER;
import static app.start.Dart.config;
import static app.start.Dart.item;
import static app.start.Dart.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;

import app.start.AppHost;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 to 7: audio_service's channels through the plugin, the binder and the session. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceChannelsTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own service and activity; the
     * printer drops lines, but host.lines still records them for the event test.
     */
    private final AppHost host = new AppHost(line -> { });

    @Before
    public void configure() {
        assertEquals("success {}", host.call(CLIENT, "configure", Map.of("config", config())));
        host.pump(200);
    }

    @After
    public void tearDown() {
        host.finish();
    }

    private MediaSession session() {
        return host.service.getMediaSession();
    }

    private Player player() {
        return host.service.getMediaPlayer();
    }

    private List<String> playlist() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < player().getMediaItemCount(); i++) {
            ids.add(player().getMediaItemAt(i).mediaId);
        }
        return ids;
    }

    private String handler(String method, Object arguments) {
        String reply = host.call(HANDLER, method, arguments);
        host.pump(200);
        return reply;
    }

    @Test
    public void configureReachesTheServiceAndConnectsTheControllerOnce() {
        assertNotNull(host.service.getSessionState().getConfig());
        List<MediaSession.ControllerInfo> connected = session().getConnectedControllers();

        assertEquals("success {}", host.call(CLIENT, "configure", Map.of("config", config())));
        host.pump(200);

        // The session id is already connected: the controller is kept, not made again.
        assertEquals(connected, session().getConnectedControllers());
    }

    @Test
    public void aConfigWithoutARequiredKeyIsAnErrorAndOtherClientMethodsAreNotImplemented() {
        Map<String, Object> config = config();
        // Without androidResumeOnClick, configure replies with an error; stop on the same channel
        // is not implemented at all.
        config.remove("androidResumeOnClick");
        assertTrue(host.call(CLIENT, "configure", Map.of("config", config)).startsWith("error Failed to configure"));
        assertEquals("not implemented", host.call(CLIENT, "stop", Map.of()));
    }

    @Test
    public void setQueueReconcilesThePlaylistAndKeepsTheCurrentItem() {
        assertEquals("success {}", handler("setQueue", queue(item("a", "A", "file:///a"), item("b", "B", "file:///b"))));
        assertEquals(List.of("a", "b"), playlist());
        assertEquals("success {}", handler("setMediaItem", Map.of("mediaItem", item("b", "B", "file:///b"))));
        assertEquals("b", player().getCurrentMediaItem().mediaId);

        // Trace: the queue a,b is set and b made current. The new queue c,b drops a and keeps b
        // current, so the playlist becomes c,b without changing the current item.
        assertEquals("success {}", handler("setQueue", queue(item("c", "C", "file:///c"), item("b", "B", "file:///b"))));
        assertEquals(List.of("c", "b"), playlist());
        assertEquals("b", player().getCurrentMediaItem().mediaId);

        // The same queue again is skipped and leaves the playlist as it was.
        player().addMediaItem(AudioServiceMediaItem.MediaItemFactory.fromMap(item("x", "X", "file:///x")).toMediaItem());
        // x was added straight to the player, outside any queue; it survives because the repeated
        // queue causes no reconcile at all.
        assertEquals("success {}", handler("setQueue", queue(item("c", "C", "file:///c"), item("b", "B", "file:///b"))));
        assertEquals(List.of("c", "b", "x"), playlist());
    }

    @Test
    public void anItemThatRequiresACurrentMatchStaysOnlyWhileItIsCurrent() {
        Map<String, Object> flagged = item("r", "R", "file:///r");
        ((Map<String, Object>) flagged.get("extras")).put("requiresCurrentMatch", true);

        assertEquals("success {}", handler("setQueue", queue(item("a", "A", "file:///a"), flagged)));
        // r is flagged and not current, so only a is kept even though two items were sent.
        assertEquals(List.of("a"), playlist());

        assertEquals("success {}", handler("setMediaItem", Map.of("mediaItem", flagged)));
        // Once r is current, the same flag keeps it, giving r,b.
        assertEquals("success {}", handler("setQueue", queue(flagged, item("b", "B", "file:///b"))));
        assertEquals(List.of("r", "b"), playlist());
    }

    @Test
    public void setMediaItemReplacesInPlaceOrAppendsSeeksAndPrepares() {
        handler("setQueue", queue(item("a", "A", "file:///a"), item("b", "B", "file:///b")));

        Map<String, Object> renamed = item("b", "B", "file:///b");
        renamed.put("title", "Renamed");
        // The same id b with a new title is replaced at index 1 rather than appended, made current
        // and prepared, so the state leaves IDLE.
        assertEquals("success {}", handler("setMediaItem", Map.of("mediaItem", renamed)));
        assertEquals(List.of("a", "b"), playlist());
        assertEquals("Renamed", String.valueOf(player().getMediaItemAt(1).mediaMetadata.title));
        assertEquals(1, player().getCurrentMediaItemIndex());
        assertTrue(player().getPlaybackState() != Player.STATE_IDLE);

        // A new id n goes to the end, at index 2, and becomes current.
        assertEquals("success {}", handler("setMediaItem", Map.of("mediaItem", item("n", "N", "file:///n"))));
        assertEquals(List.of("a", "b", "n"), playlist());
        assertEquals(2, player().getCurrentMediaItemIndex());
    }

    @Test
    public void setStateMakesTheControlsTheSessionsLayoutAndOffersItsCommandsToLaterControllers() {
        // Action 1 is PAUSE, whose player command is COMMAND_PLAY_PAUSE. Action 25 is CUSTOM, but
        // its customAction makes it a session command named favourite with extras id=7.
        Map<String, Object> pause = Map.of("androidIcon", "drawable/small_icon", "label", "Pause", "action", 1);
        Map<String, Object> favourite = Map.of("androidIcon", "drawable/no_such_icon", "label", "Favourite",
                "action", 25, "customAction", Map.of("name", "favourite", "extras", Map.of("id", 7)));
        // The compact indices refer to the controls list, where favourite is at 0.
        Map<String, Object> state = Map.of("controls", List.of(favourite, pause),
                "androidCompactActionIndices", List.of(0), "queueIndex", 0);

        assertEquals("success {}", handler("setState", Map.of("state", state)));

        List<androidx.media3.session.CommandButton> layout = session().getCustomLayout();
        // The layout holds pause first and favourite second, the reverse of the controls list,
        // while favourite still carries compact index 0.
        assertEquals(2, layout.size());
        assertEquals(Player.COMMAND_PLAY_PAUSE, layout.get(0).playerCommand);
        assertEquals(com.peltalix.adventures_in_odyssey_flutter_app.R.drawable.small_icon, layout.get(0).iconResId);
        assertEquals("favourite", layout.get(1).sessionCommand.customAction);
        assertEquals(7, layout.get(1).sessionCommand.customExtras.getInt("id"));
        // no_such_icon is not a drawable, so the button falls back to fallback_icon.
        assertEquals(com.peltalix.adventures_in_odyssey_flutter_app.R.drawable.fallback_icon, layout.get(1).iconResId);
        assertEquals(0, layout.get(1).extras.getInt(
                androidx.media3.session.DefaultMediaNotificationProvider.COMMAND_KEY_COMPACT_VIEW_INDEX, -1));
        // The custom command is also among the session's offered commands, so a controller that
        // connects later can send it.
        assertTrue(host.service.getSessionState().getSessionCommands().contains(layout.get(1).sessionCommand));
    }

    @Test
    public void theBinderAnswersItsMethodsAndOtherCallsAreNotImplementedOrErrors() {
        for (String method : List.of("androidForceEnableMediaButtons", "setAndroidPlaybackInfo", "stopService",
                "notifyChildrenChanged")) {
            assertEquals(method, "success {}", handler(method, Map.of()));
        }
        assertEquals("not implemented", handler("noSuchMethod", Map.of()));
        // setQueue given a bare list instead of an argument map replies with an error.
        assertTrue(handler("setQueue", List.of()).startsWith("error"));
    }

    @Test
    public void serviceEventsReachTheDartSide() {
        // beginBroadcast returns the number of registered callbacks and must be paired with
        // finishBroadcast. Each callback forwards onEvent to Dart as a handler invocation, which
        // is logged as invoked customEvent {x=1}.
        int count = host.service.getBinder().getCallbacks().beginBroadcast();
        for (int i = 0; i < count; i++) {
            host.service.getBinder().getCallbacks().getBroadcastItem(i).onEvent("customEvent", Map.of("x", 1));
        }
        host.service.getBinder().getCallbacks().finishBroadcast();

        assertTrue(host.lines.contains("invoked " + HANDLER + " customEvent {x=1}"));
    }

    @Test
    public void aRejectedControllerIsBuiltAgainWhenTheServiceReportsItsSession() {
        host.service.releaseMediaSession();
        // A second engine with its own plugin, so its controller is separate from the host's.
        AudioServicePlugin plugin = new AudioServicePlugin();
        new FlutterEngine(host.app).getPlugins().add(plugin);
        host.pump(100);
        // The session is gone when this controller connects, so the service rejects it.
        plugin.onMessage("AIOMediaSessionService");
        host.pump(200);

        // A new session is reported to every callback; only the rejected plugin connects again.
        host.service.getBinder().updateExtras(null);
        host.pump(200);
        // Notification controllers are left out of the count, so the single remaining controller
        // is the second plugin's.
        assertEquals(1, session().getConnectedControllers().stream()
                .filter(controller -> !session().isMediaNotificationController(controller)).count());
    }
}
