/*
 * Drives just_audio's per-player channels for a player with id p1 and checks the session service's
 * player. Setup configures audio_service, queues and selects item e1, then inits p1 and listens on
 * its event and data channels so their messages land in host.lines. Loads point at a temporary WAV
 * file and carry the embed code E1 in the uri; the assertions expect the file to last one second.
 * Durations and positions cross the channel in microseconds and are read from the player in
 * milliseconds.
 */
package app.audio.channel;

import static app.start.Dart.CLIENT;
import static app.start.Dart.HANDLER;
import static app.start.Dart.config;
import static app.start.Dart.item;
import static app.start.Dart.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.start.AppHost;
import app.start.Dart;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 to 11: just_audio's load, transport and events through the player handler. */
@RunWith(RobolectricTestRunner.class)
public class PlayerChannelsTest {
    /**
     * Channel names end in the id that init received, p1.
     */
    static final String PLAYER = "com.ryanheise.just_audio.methods.p1";
    static final String EVENTS = "com.ryanheise.just_audio.events.p1";
    static final String DATA = "com.ryanheise.just_audio.data.p1";

    private final AppHost host = new AppHost(line -> { });
    private File wav;

    @Before
    public void setUp() throws IOException {
        wav = Dart.wav();
        host.call(CLIENT, "configure", Map.of("config", config()));
        // The queue's e1 has a remote uri; each load supplies the local file under the same id.
        host.call(HANDLER, "setQueue", queue(item("e1", "E1", "https://example.org/e1.mp3")));
        host.call(HANDLER, "setMediaItem", Map.of("mediaItem", item("e1", "E1", "https://example.org/e1.mp3")));
        // The per-player channels answer only after this init has connected its controller.
        assertEquals("success {}", host.call("com.ryanheise.just_audio.methods", "init", Map.of("id", "p1")));
        // Listening lets the event and data streams reach host.lines, which the event tests
        // search.
        host.call(EVENTS, "listen", null);
        host.call(DATA, "listen", null);
    }

    @After
    public void tearDown() {
        host.finish();
        wav.delete();
    }

    private Map<String, Object> source(String uri) {
        Map<String, Object> source = new HashMap<>();
        source.put("type", "progressive");
        source.put("id", "e1");
        source.put("uri", uri);
        return Map.of("audioSource", source);
    }

    private String load(String embedCode) {
        return host.call(PLAYER, "load", source("file://" + wav.getPath() + "##embedCode=" + embedCode + "##"));
    }

    private Player sessionPlayer() {
        return host.service.getMediaPlayer();
    }

    @Test
    public void loadSendsTheUriForTheEmbedCodeAndAnswersTheDuration() {
        // The reply gives 1,000,000 µs, and the player reports the same second as 1000 ms.
        assertEquals("success {duration=1000000}", load("E1"));
        assertEquals(Player.STATE_READY, sessionPlayer().getPlaybackState());
        assertEquals(1000, sessionPlayer().getDuration());

        // A load that names an initial item and position starts there.
        Map<String, Object> arguments = new HashMap<>(source("file://" + wav.getPath() + "##embedCode=E1##"));
        // 500,000 µs here is read back from the player as 500 ms.
        arguments.put("initialPosition", 500_000);
        arguments.put("initialIndex", 0);
        host.call(PLAYER, "load", arguments);
        host.pump(200);
        assertEquals(500, sessionPlayer().getCurrentPosition());
    }

    @Test
    public void aSourceWithoutAnEmbedCodeIsAnErrorAndLeavesThePlayer() {
        assertTrue(host.call(PLAYER, "load", source("file://" + wav.getPath())).startsWith("error"));
        host.pump(500);
        // The load fails before resolving E1, so its resolution stays open and the player keeps
        // buffering.
        assertFalse(host.service.getSessionState().getPendingResolutions().get("E1").isCompleted());
        assertEquals(Player.STATE_BUFFERING, sessionPlayer().getPlaybackState());
    }

    @Test
    public void transportCallsReachTheSessionPlayer() {
        assertEquals("success {}", host.call(PLAYER, "setAndroidAudioAttributes",
                Map.of("contentType", C.AUDIO_CONTENT_TYPE_SPEECH, "flags", 0, "usage", C.USAGE_ALARM)));
        host.pump(200);
        // Held while buffering, applied once the load is ready.
        assertEquals(C.USAGE_MEDIA, sessionPlayer().getAudioAttributes().usage);
        load("E1");
        host.pump(200);
        assertEquals(C.USAGE_ALARM, sessionPlayer().getAudioAttributes().usage);

        // Each setter must succeed; setShuffleOrder and androidEqualizerBandSetGain succeed even
        // with empty arguments. loopMode 1 maps to REPEAT_MODE_ONE, and shuffleMode 1 turns
        // shuffle on.
        for (Object[] call : new Object[][] {
                {"setVolume", Map.of("volume", 0.5)}, {"setSpeed", Map.of("speed", 1.5)},
                {"setPitch", Map.of("pitch", 0.8)}, {"setLoopMode", Map.of("loopMode", 1)},
                {"setShuffleMode", Map.of("shuffleMode", 1)}, {"setSkipSilence", Map.of("enabled", true)},
                {"setShuffleOrder", Map.of()}, {"androidEqualizerBandSetGain", Map.of()}}) {
            assertEquals((String) call[0], "success {}", host.call(PLAYER, (String) call[0], call[1]));
        }
        host.pump(200);
        assertEquals(0.5f, sessionPlayer().getVolume(), 0.001f);
        assertEquals(1.5f, sessionPlayer().getPlaybackParameters().speed, 0.001f);
        assertEquals(0.8f, sessionPlayer().getPlaybackParameters().pitch, 0.001f);
        assertEquals(Player.REPEAT_MODE_ONE, sessionPlayer().getRepeatMode());
        assertTrue(sessionPlayer().getShuffleModeEnabled());
        assertTrue(((ExoPlayer) host.service.getMediaPlayer().getWrappedPlayer()).getSkipSilenceEnabled());

        assertEquals("not implemented", host.call(PLAYER, "noSuchMethod", Map.of()));
        // setVolume without a volume argument replies with an error.
        assertTrue(host.call(PLAYER, "setVolume", Map.of()).startsWith("error"));
    }

    @Test
    public void playIsAnsweredAtTheEndAndSeekAtItsTarget() {
        load("E1");
        // play replies only when playback ends: the one-second clip plays through within the
        // call's one-minute wait, so the state is ENDED at once.
        assertEquals("success {}", host.call(PLAYER, "play", Map.of()));
        assertEquals(Player.STATE_ENDED, sessionPlayer().getPlaybackState());

        assertEquals("success {}", host.call(PLAYER, "pause", Map.of()));
        // 250,000 µs gives 250 ms; the reply comes once the seek has landed.
        assertEquals("success {}", host.call(PLAYER, "seek", Map.of("position", 250_000, "index", 0)));
        host.pump(200);
        assertEquals(250, sessionPlayer().getCurrentPosition());
        // The current position answers at once.
        assertEquals("success {}", host.call(PLAYER, "seek", Map.of("position", 250_000)));
    }

    @Test
    public void eventsCarryTheStatesThroughReadyToCompletedAndThePlayerState() {
        load("E1");
        host.call(PLAYER, "play", Map.of());

        // Only lines from the event stream are kept; just_audio numbers ready as processingState 3
        // and completed as 4.
        List<String> events = host.lines.stream().filter(line -> line.startsWith("event " + EVENTS)).toList();
        String ready = events.stream().filter(line -> line.contains("processingState=3")).findFirst().orElseThrow();
        assertTrue(ready, ready.contains("duration=1000000") && ready.contains("icyMetadata={}")
                && ready.contains("androidAudioSessionId="
                        + ((ExoPlayer) host.service.getMediaPlayer().getWrappedPlayer()).getAudioSessionId()));
        assertTrue(events.stream().anyMatch(line -> line.contains("processingState=4")));
        // The data channel reports the player state with default volume, speed and pitch, both
        // modes off, and playing true after play.
        assertTrue(host.lines.contains("event " + DATA + " {playing=true, volume=1.0, speed=1.0, pitch=1.0, loopMode=0, shuffleMode=0}"));
    }

    @Test
    public void aPlayerErrorReachesTheLoadAndTheEventStreamWithTheItemIndex() {
        // Deleting the file makes the load fail; the error details carry the index of the failing
        // item, 0, both in the reply and in the error event.
        wav.delete();
        String reply = load("E1");
        assertTrue(reply, reply.startsWith("error ") && reply.endsWith("{index=0}"));
        assertTrue(host.lines.stream().anyMatch(line -> line.startsWith("error event " + EVENTS) && line.endsWith("{index=0}]")));
    }
}
