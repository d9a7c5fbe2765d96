/*
 * Robolectric tests that drive the app through an AppHost and read each method-channel reply as a
 * string such as "success {}", "error …" or "not implemented". The first test shows that the app's
 * plugins answer while the activity lives and stop answering once it is destroyed. The second runs
 * a player's life over the channels: init makes per-player method and event channels, and
 * disposePlayer ends the event stream and removes the method handler. The service controller is
 * destroyed after each test.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1 (the app starts and closes) and job 8 (just_audio's main channel). */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {
    static final String CLIENT = "com.ryanheise.audio_service.client.methods";
    static final String JUST_AUDIO = "com.ryanheise.just_audio.methods";

    /**
     * The line consumer drops what it receives, and the assertions read host.lines instead.
     */
    private final AppHost host = new AppHost(line -> { });

    @After
    public void tearDown() {
        // Destroys the service after each test so that no service carries over to the next one.
        host.serviceController.destroy();
    }

    @Test
    public void startingTheActivityAttachesTheAppsPluginsAndFinishingItDetachesThem() {
        // The plugins answer for themselves: a config without its required keys is refused.
        assertTrue(host.call(CLIENT, "configure", Map.of("config", Map.of())).startsWith("error"));
        // With no arguments, disposeAllPlayers succeeds with an empty map.
        assertEquals("success {}", host.call(JUST_AUDIO, "disposeAllPlayers", null));

        // Steps the activity through pause, stop and destroy in lifecycle order, which is what
        // detaches the plugins.
        host.activityController.pause().stop().destroy();

        // With the plugins detached, no handler is left on these channels, so each call reports
        // "not implemented".
        assertEquals("not implemented", host.call(CLIENT, "configure", Map.of("config", Map.of())));
        assertEquals("not implemented", host.call(JUST_AUDIO, "disposeAllPlayers", null));
    }

    @Test
    public void initMakesAPlayerWithItsChannelsAndDisposePlayerReleasesIt() {
        // init with the id "p1" creates the player whose channels the next two calls use.
        assertEquals("success {}", host.call(JUST_AUDIO, "init", Map.of("id", "p1")));
        // Each player's method channel is the main channel's name followed by "." and the player
        // id.
        assertEquals("success {}", host.call(JUST_AUDIO + ".p1", "setVolume", Map.of("volume", 0.5)));
        // A listen call on the player's event channel succeeds with a null reply.
        assertEquals("success null", host.call("com.ryanheise.just_audio.events.p1", "listen", null));

        assertEquals("success {}", host.call(JUST_AUDIO, "disposePlayer", Map.of("id", "p1")));

        // Disposing the player closes its event stream, which the host records as a line.
        assertTrue(host.lines.contains("end of stream com.ryanheise.just_audio.events.p1"));
        // The per-player method channel has no handler left once the player is disposed.
        assertEquals("not implemented", host.call(JUST_AUDIO + ".p1", "setVolume", Map.of("volume", 0.5)));
    }
}
