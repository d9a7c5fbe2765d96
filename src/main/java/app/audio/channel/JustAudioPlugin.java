/*
 * Serves just_audio's main method channel on the Android side. An init call builds a
 * MediaController to the app's media session service asynchronously, wraps it in a
 * MediaSessionController and keeps an AudioPlayerHandler for it under the Dart player id. The
 * reply to init waits until the controller is connected. disposePlayer releases one handler and
 * disposeAllPlayers releases all of them; detaching from the engine unhooks the channel and then
 * does the same.
 */
package app.audio.channel;

import android.content.ComponentName;
import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import app.media.MediaSessionController;

import com.google.common.util.concurrent.ListenableFuture;
import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers just_audio's main channel: each "init" connects a MediaController to the service's
 * session and makes an AudioPlayerHandler over it; "disposePlayer" and "disposeAllPlayers" release
 * them, as does detaching from the engine.
 */
public final class JustAudioPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Handlers by the id that init received; channel calls and the init listener both run on the
     * main thread, so only that thread touches the map.
     */
    private final Map<String, AudioPlayerHandler> players = new HashMap<>();
    private Context context;
    private BinaryMessenger messenger;
    private MethodChannel methodChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        messenger = binding.getBinaryMessenger();
        methodChannel = new MethodChannel(messenger, "com.ryanheise.just_audio.methods");
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler is unhooked first, so no further call can add a handler while the map is
        // being emptied.
        methodChannel.setMethodCallHandler(null);
        disposeAllPlayers();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                String id = call.argument("id");
                SessionToken sessionToken =
                        new SessionToken(context, new ComponentName(context, AIOMediaSessionService.class));
                ListenableFuture<MediaController> controllerFuture =
                        new MediaController.Builder(context, sessionToken).buildAsync();
                // Answered once the controller is connected and the handler made.
                controllerFuture.addListener(() -> {
                    try {
                        players.put(id, new AudioPlayerHandler(
                                context, messenger, id, new MediaSessionController(controllerFuture.get())));
                        result.success(new HashMap<String, Object>());
                    } catch (Exception e) {
                        result.error("Failed to connect the player", e.getMessage(), null);
                    }
                }, ContextCompat.getMainExecutor(context));
                break;
            case "disposePlayer":
                // An unknown id gives null and still answers success.
                AudioPlayerHandler player = players.remove((String) call.argument("id"));
                if (player != null) {
                    player.release();
                }
                result.success(new HashMap<String, Object>());
                break;
            case "disposeAllPlayers":
                disposeAllPlayers();
                result.success(new HashMap<String, Object>());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void disposeAllPlayers() {
        for (AudioPlayerHandler player : players.values()) {
            player.release();
        }
        // The map is cleared after the loop, because removing entries while iterating values()
        // would throw.
        players.clear();
    }
}
