/*
 * Binds to the app's media session service as soon as it is constructed, then forwards calls to
 * the binder interface it receives. Until the connection arrives, or after it drops, remote is
 * null. Each forwarding method then returns false, -1 or null, as it also does when the remote
 * call throws. Callbacks added before the connection wait in a list and are registered once
 * onServiceConnected stores the binder, so addCallback may be called right after construction.
 * disconnect unbinds and clears remote.
 */
package app.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.mediasession.MediaSessionService;
import app.mediasession.MediaSessionServiceCallback;

import com.peltalix.adventures_in_odyssey_flutter_app.media_session.AIOMediaSessionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceConnector {
  public final Context context;
  /**
   * Each forwarding method copies this into a local once, and makes its null check and its call on
   * that same copy.
   */
  public MediaSessionService remote;

  /**
   * Holds callbacks waiting for a binder, in the order they were added; drainPending empties it.
   */
  public final List pendingCallbacks;

  public final ServiceConnection connection;

  public ServiceConnector( Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    this.pendingCallbacks = new ArrayList();
    this.connection = new ServiceConnection() {
      @Override
      public void onServiceConnected( ComponentName name,  IBinder service) {
        // remote must be set before drainPending runs; otherwise addCallback would find it null
        // and queue the callbacks instead of registering them.
        ServiceConnector.this.remote = MediaSessionService.MediaSessionServiceStub.asInterface(service);
        drainPending();
      }

      @Override
      public void onServiceDisconnected( ComponentName name) {
        // Later calls return their defaults until a new connection sets remote again.
        ServiceConnector.this.remote = null;
      }
    };
    Intent intent = new Intent(context, AIOMediaSessionService.class);
    intent.setAction("com.peltalix.adventures_in_odyssey_flutter_app.ACTION_BIND_AudioServicePluginHandler");
    // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on the
    // main thread, so remote is still null when the constructor returns.
    context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Forwards args to the binder's setQueue and returns its answer. Here and below, false also
   * covers no binder and a thrown call, so a caller can't tell those apart from a real false
   * reply.
   */
  public final boolean forceEnableMediaButtons( Map args) {
    Intrinsics.checkNotNullParameter(args, "args");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.setQueue(args);
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Forwards args to the binder's applyOptions.
   */
  public final boolean configure( Map args) {
    Intrinsics.checkNotNullParameter(args, "args");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.applyOptions(args);
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Forwards args to the binder's setMetadata.
   */
  public final boolean notifyChildrenChanged( Map args) {
    Intrinsics.checkNotNullParameter(args, "args");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.setMetadata(args);
      }
    } catch (Exception e) {
    }
    return false;
  }


  /**
   * Forwards args to the binder's setSession.
   */
  public final boolean setAndroidPlaybackInfo( Map args) {
    Intrinsics.checkNotNullParameter(args, "args");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.setSession(args);
      }
    } catch (Exception e) {
    }
    return false;
  }


  /**
   * Forwards args to the binder's setSettings.
   */
  public final boolean setState( Map args) {
    Intrinsics.checkNotNullParameter(args, "args");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.setSettings(args);
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Only forwards args to the binder's sendCommand; it neither unbinds nor clears remote.
   */
  public final boolean stopService( Map args) {
    Intrinsics.checkNotNullParameter(args, "args");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.sendCommand(args);
      }
    } catch (Exception e) {
    }
    return false;
  }

/**
 * -1 means no binder or a failed call, not a real id.
 */
public final int getAudioSessionId() {
    try {
        MediaSessionService service = this.remote;
        if (service != null) {
            return service.getPlaybackState();
        }
    } catch (Exception e) {
    }
    return -1;
}

  /**
   * Returns null when unbound or on failure. Otherwise it returns the binder's getSessionId
   * answer, which may itself be null.
   */
  public final String getCurrentId() {
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.getSessionId();
      }
    } catch (Exception e) {
    }
    return null;
  }


  /**
   * Returns the service's own isConnected answer, so being bound alone does not make this true.
   */
  public final boolean isConnected() {
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.isConnected();
      }
    } catch (Exception e) {
    }
    return false;
  }


  /**
   * target is passed on without a null check.
   */
  public final boolean hasSource( String target) {
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.hasSource(target);
      }
    } catch (Exception e) {
    }
    return false;
  }

  public final boolean updateExtras( Map args) {
    Intrinsics.checkNotNullParameter(args, "args");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.updateExtras(args);
      }
    } catch (Exception e) {
      // Ignore and return false
    }
    return false;
  }

  /**
   * Forwards the flag to the binder's setActive.
   */
  public final boolean setActive(boolean active) {
    try {
      MediaSessionService service = this.remote;
      if (service != null) {
        return service.setActive(active);
      }
    } catch (Exception e) {
      // Ignore and return false
    }
    return false;
  }

  /**
   * Each queued callback goes through addCallback, so one whose registration throws is dropped
   * rather than kept. The list is cleared only after the whole pass.
   */
  public final void drainPending() {
    Iterator it = this.pendingCallbacks.iterator();
    while (it.hasNext()) {
      addCallback((MediaSessionServiceCallback) it.next());
    }
    this.pendingCallbacks.clear();
  }

  public final void queueCallback(MediaSessionServiceCallback callback) {
    this.pendingCallbacks.add(callback);
  }

  /**
   * If registerCallback throws, the exception is swallowed and the callback is neither registered
   * nor queued.
   */
  public final void addCallback( MediaSessionServiceCallback callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService == null) {
        queueCallback(callback);
      } else {
        mediaSessionService.registerCallback(callback);
      }
    } catch (Exception e) {
    }
  }

  /**
   * unbindService throws IllegalArgumentException when this connection is not bound, e.g. on a
   * second disconnect; that is ignored here.
   */
  public final void disconnect() {
    try {
      this.context.unbindService(this.connection);
    } catch (Exception e) {
    }
    this.remote = null;
  }
  /**
   * Passes action and payload unchanged to the binder's setPreference.
   */
  public final boolean setMediaItemUri( String action,  String payload) {
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        return mediaSessionService.setPreference(action, payload);
      }
    } catch (Exception e) {
    }
    return false;
  }
  /**
   * A callback still waiting in pendingCallbacks is not removed from it, so it is registered
   * anyway when the connection arrives.
   */
  public final void removeCallback( MediaSessionServiceCallback callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    try {
      MediaSessionService mediaSessionService = this.remote;
      if (mediaSessionService != null) {
        mediaSessionService.unregisterCallback(callback);
      }
    } catch (Exception e) {
    }
  }
}
