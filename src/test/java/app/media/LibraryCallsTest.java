/*
 * Robolectric tests that call the app's helpers directly and check each result. They cover finding
 * a player's item by equality or media id, stripping a query key from a URI, and moving a source's
 * embed code from its URI into the item's extras. They also cover resolving a "type/name" resource
 * with a fallback, turning a map into a Bundle, loading colors and drawables, and the measurement
 * builder factory. Each test builds its own inputs. Only the ExoPlayer test holds state, and it
 * releases that player at its end.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.audio.channel.EmbedCodes;
import app.audio.channel.MediaSourceBuilder;
import app.measurement.DeletionRequestFactory;

import com.peltalix.adventures_in_odyssey_flutter_app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.resources.ResourceCompat;

/** Jobs 17 to 19: the playlist utilities, resources and the measurement builder. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * Robolectric's application, used as the context by every test in the class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The item carries only a media id and a URI, so two items built from the same pair compare
     * equal, which the lookup test relies on.
     */
    private static MediaItem item(String id, String uri) {
        return new MediaItem.Builder().setMediaId(id).setUri(uri).build();
    }

    @Test
    public void indexOfMediaItemFindsAnEqualItemElseTheSameMediaId() {
        // A real player built on the Robolectric application, holding "a" at index 0 and "b" at
        // index 1.
        ExoPlayer player = new ExoPlayer.Builder(app).build();
        player.setMediaItems(List.of(item("a", "file:///a"), item("b", "file:///b")));

        // An item equal to the second entry is found at index 1.
        assertEquals(1, PlaylistUtilsKt.indexOfMediaItem(player, item("b", "file:///b")));
        // No entry equals this item because its URI differs, so the lookup falls back to the media
        // id and finds "a" at 0.
        assertEquals(0, PlaylistUtilsKt.indexOfMediaItem(player, item("a", "file:///other")));
        // The URI matches entry "a" but the id "c" matches nothing, so a shared URI alone gives
        // -1.
        assertEquals(-1, PlaylistUtilsKt.indexOfMediaItem(player, item("c", "file:///a")));
        // Releases the player so that it does not outlive the test.
        player.release();
    }

    @Test
    public void removeQueryParamDropsTheKeyFromAQueryOrAFileUri() {
        // Both occurrences of the key go, and the remaining parameters keep their order: b=2 then
        // c=4.
        assertEquals("https://example.org/e.mp3?b=2&c=4", PlaylistUtilsKt.removeQueryParam(
                Uri.parse("https://example.org/e.mp3?embedCode=1&b=2&embedCode=3&c=4"), "embedCode").toString());
        // The key may also sit in a suffix between double hash signs on a file URI, and the whole
        // suffix is expected to go.
        assertEquals("file:///data/e.wav", PlaylistUtilsKt.removeQueryParam(
                Uri.parse("file:///data/e.wav##embedCode=E1##"), "embedCode").toString());
        // The same suffix with its hash signs percent-encoded as %23 is stripped too.
        assertEquals("file:///data/e.wav", PlaylistUtilsKt.removeQueryParam(
                Uri.parse("file:///data/e.wav%23%23embedCode=E1%23%23"), "embedCode").toString());
        // An opaque URI with no query comes back unchanged.
        assertEquals("mailto:someone@example.org", PlaylistUtilsKt.removeQueryParam(
                Uri.parse("mailto:someone@example.org"), "embedCode").toString());
    }

    @Test
    public void aSourcesEmbedCodeLeavesItsUriForTheItemsExtras() {
        // A progressive source whose URI carries the embed code as a query parameter.
        MediaItem item = MediaSourceBuilder.Companion.create(app, Map.of("type", "progressive",
                "id", "e1", "uri", "https://example.org/e.mp3?embedCode=E1&b=2")).build();

        // The parameter is removed from the item's playback URI, while the other parameter b=2
        // stays.
        assertEquals("https://example.org/e.mp3?b=2", item.localConfiguration.uri.toString());
        // The code is still readable from the item itself, through its extras.
        assertEquals("E1", EmbedCodes.getEmbedCode(item));
    }

    @Test
    public void getResourceIdResolvesTypeAndNameElseGivesTheFallback() {
        Resources resources = app.getResources();
        ResourceHelper.Companion helper = ResourceHelper.companion;

        // A "type/name" string resolves to the generated id.
        assertEquals(R.drawable.small_icon, helper.getResourceId(resources, app, "drawable/small_icon"));
        // A trailing slash still resolves.
        assertEquals(R.drawable.small_icon, helper.getResourceId(resources, app, "drawable/small_icon/"));
        // An unknown name, a name with no type, an extra path segment and null each give the
        // fallback icon, and the name is passed as the assertion message so a failure shows which
        // input it was.
        for (String name : new String[] {"drawable/no_such_icon", "small_icon", "drawable/small_icon/x", null}) {
            assertEquals(name, R.drawable.fallback_icon, helper.getResourceId(resources, app, name));
        }
    }

    @Test
    public void toBundleKeepsIntegersAndLongsAndWritesOtherValuesAsStrings() {
        Map<Object, Object> map = new HashMap<>();
        map.put("int", 7);
        map.put("long", 8L);
        map.put("double", 1.5);
        // A null key is part of the map under test.
        map.put(null, true);

        Bundle bundle = ResourceHelper.companion.toBundle(map);

        // Integers and longs keep their types, so assertEquals compares them as boxed Integer 7
        // and Long 8.
        assertEquals(7, bundle.get("int"));
        assertEquals(8L, bundle.get("long"));
        // Other values are stored as their string forms: 1.5 becomes "1.5" and true becomes
        // "true", and the null key becomes the key "null".
        assertEquals("1.5", bundle.get("double"));
        assertEquals("true", bundle.get("null"));
        // A null map gives an empty bundle rather than an exception.
        assertTrue(ResourceHelper.companion.toBundle(null).isEmpty());
    }

    @Test
    public void resourceCompatLoadsColorsAndDrawables() {
        // The platform's black color resource loads as a state list whose default is Color.BLACK.
        assertEquals(Color.BLACK, ResourceCompat.getColorStateList(app, android.R.color.black).getDefaultColor());
        Drawable drawable = ResourceCompat.getDrawable(app, R.drawable.fallback_icon);
        // A width of 48 shows that an actual drawable was loaded from the app's resources.
        assertEquals(48, drawable.getIntrinsicWidth());
    }

    @Test
    public void createBuilderGivesANewBuilderEachCall() {
        // Each call returns a new builder, and a fresh builder can build with no fields set.
        assertNotSame(DeletionRequestFactory.createBuilder(), DeletionRequestFactory.createBuilder());
        assertNotNull(DeletionRequestFactory.createBuilder().build());
    }
}
