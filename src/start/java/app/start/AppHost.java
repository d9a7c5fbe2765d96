package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.session.MediaSessionService;

import com.peltalix.adventures_in_odyssey_flutter_app.MainActivity;
import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The Android host and the Dart side around the app, on Robolectric: creates the media session
 * service and answers the app's binds with its binders, as Android would; launches MainActivity;
 * calls methods on the engine's channels and hears what the app sends back, one line each.
 */
public final class AppHost {
    public static final String BIND_ACTION =
            "com.peltalix.adventures_in_odyssey_flutter_app.ACTION_BIND_AudioServicePluginHandler";

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<AIOMediaSessionService> serviceController;
    public final AIOMediaSessionService service;
    public final ActivityController<MainActivity> activityController;
    public final DartExecutor dart;
    /** Every line the app sent back, in order. */
    public final List<String> lines = new ArrayList<>();
    private final Consumer<String> out;
    private int startId;

    public AppHost(Consumer<String> out) {
        this.out = out;
        serviceController = Robolectric.buildService(AIOMediaSessionService.class).create();
        service = serviceController.get();
        ComponentName component = new ComponentName(app, AIOMediaSessionService.class);
        Intent pluginBind = new Intent(app, AIOMediaSessionService.class).setAction(BIND_ACTION);
        Intent sessionBind = new Intent(MediaSessionService.SERVICE_INTERFACE)
                .setClassName(app.getPackageName(), AIOMediaSessionService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(pluginBind, component, service.onBind(pluginBind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sessionBind, component, service.onBind(sessionBind));
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        dart = activityController.get().getFlutterEngine().getDartExecutor();
        dart.setDartListener(this::heard);
        pump(100);
    }

    private void heard(String channel, MethodCall message) {
        switch (message.method) {
            case "success":
                print("event " + channel + " " + message.arguments);
                break;
            case "error":
                print("error event " + channel + " " + message.arguments);
                break;
            case "endOfStream":
                print("end of stream " + channel);
                break;
            default:
                print("invoked " + channel + " " + message.method + " " + message.arguments);
        }
    }

    private void print(String line) {
        lines.add(line);
        out.accept(line);
    }

    /** Calls a method and waits, as long as a minute of the app's time, for its reply; gives it. */
    public String call(String channel, String method, Object arguments) {
        String[] reply = new String[1];
        dart.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + " " + errorMessage + " " + errorDetails;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        pumpUntil(() -> reply[0] != null, 60_000);
        print("reply " + channel + " " + method + ": " + (reply[0] != null ? reply[0] : "none yet"));
        return reply[0];
    }

    /** Lets ms milliseconds of the app's time pass, loopers running. */
    public void pump(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        pumpUntil(() -> SystemClock.uptimeMillis() >= end, ms);
    }

    /** Runs the main looper, 10 ms of the app's time a step, until the condition holds or ms pass. */
    public boolean pumpUntil(BooleanSupplier condition, long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() >= end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The player's own threads run in real time.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Delivers an intent with this action to the service, as the system would. */
    public void startService(String action) {
        serviceController.withIntent(new Intent(action)).startCommand(0, ++startId);
        pump(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        print("service " + action + ": foreground notification "
                + (shadowOf(service).getLastForegroundNotification() != null)
                + ", started activity " + (started != null ? started.getComponent().getClassName() : null));
    }

    /** The user removes the app's task. */
    public void removeTask() {
        service.onTaskRemoved(new Intent(app, MainActivity.class));
        pump(100);
    }

    /** Finishes the activity, which detaches the plugins, and destroys the service. */
    public void finish() {
        activityController.pause().stop().destroy();
        pump(100);
        serviceController.destroy();
        pump(100);
    }
}
