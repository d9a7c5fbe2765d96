/*
 * Lets two processes call a media-session service over Android Binder, with one side calling
 * methods and the other running them. A client turns the service's IBinder into a
 * MediaSessionService through MediaSessionServiceStub.asInterface. Each proxy method writes the
 * interface token and its arguments into a Parcel, calls transact with a fixed code, then reads
 * back either an exception or the result. On the service side, onTransact checks the token, reads
 * the arguments in the same order, calls the abstract method that the service implements, and
 * writes the reply. Both sides must use the same transaction codes and the same argument order, or
 * calls reach the wrong method or read garbage.
 */
package app.mediasession;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Holds the calls the service offers. Any of them can throw RemoteException when the service lives
 * in another process and that process dies or the transaction fails.
 */
public interface MediaSessionService extends IInterface {
    String getSessionId() throws RemoteException;
    boolean setPreference(String key, String value) throws RemoteException;
    boolean applyOptions(Map options) throws RemoteException;
    boolean setSettings(Map settings) throws RemoteException;
    boolean setSession(Map session) throws RemoteException;
    boolean setMetadata(Map metadata) throws RemoteException;
    boolean setQueue(Map queue) throws RemoteException;
    boolean sendCommand(Map metadata) throws RemoteException;
    boolean updateExtras(Map metadata) throws RemoteException;
    boolean setActive(boolean active) throws RemoteException;
    boolean hasSource(String name) throws RemoteException;
    boolean isConnected() throws RemoteException;
    int getPlaybackState() throws RemoteException;
    void registerCallback(MediaSessionServiceCallback callback) throws RemoteException;
    void unregisterCallback(MediaSessionServiceCallback callback) throws RemoteException;

    /**
     * Runs on the service side: a concrete subclass implements the interface methods, and this
     * class turns incoming transactions into calls to them.
     */
    abstract class MediaSessionServiceStub extends android.os.Binder implements MediaSessionService {
        public MediaSessionServiceStub() {
            // Registers this object under the descriptor string, so queryLocalInterface on the
            // same binder returns this object in the caller's own process.
            attachInterface(this, "com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
        }
        /**
         * Returns null for a null binder, otherwise the best view of that binder as a
         * MediaSessionService.
         */
        public static MediaSessionService asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // Gives a non-null result only when the binder object lives in this process and was
            // attached with this descriptor.
            android.os.IInterface iin = obj.queryLocalInterface("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
            if (((iin!=null)&&(iin instanceof MediaSessionService))) {
                // In the same process the stub itself is returned, so calls run directly and skip
                // Parcel marshalling.
                return ((MediaSessionService)iin);
            }
            // When the binder belongs to another process, a new proxy wraps it and each call
            // becomes a transact.
            return new MediaSessionService.MediaSessionServiceStub.MediaSessionServiceProxy(obj);
        }
        @Override public android.os.IBinder asBinder() {
            return this;
        }
        /**
         * Picks the handler by transaction code. Each handler returns true once it has written its
         * reply, which tells Binder that the code was handled.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Every call in the user transaction range must carry this interface's token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Throws SecurityException when the caller's Parcel does not start with this
                // descriptor. This stops a Parcel meant for another interface from being read as
                // this one.
                data.enforceInterface("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
            }
            switch(code) {
                // Binder's built-in descriptor query, outside the user range, so the token check
                // above is skipped for it.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    return true;
                }
                default:
                {
                    // Any code not listed falls through to Binder's own handling, which returns
                    // false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
                case TRANSACTION_setPreference:
                {
                    // The key is read before the value because setPreference in the proxy writes
                    // them in that order.
                    String key = data.readString();
                    String value = data.readString();
                    boolean _result = this.setPreference(key, value);
                    // The zero exception header must come before the result, because the proxy
                    // calls readException before reading the value.
                    reply.writeNoException();
                    // Booleans travel as an int: true becomes 1 and false becomes 0.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getSessionId:
                {
                    String _result = this.getSessionId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_applyOptions:
                {
                    // Reads the map that writeMap sent. The stub class's loader is used to create
                    // any Parcelable or Serializable values stored in it.
                    Map options = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.applyOptions(options);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setSettings:
                {
                    Map settings = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.setSettings(settings);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setSession:
                {
                    Map session = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.setSession(session);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setMetadata:
                {
                    Map metadata = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.setMetadata(metadata);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setQueue:
                {
                    Map queue = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.setQueue(queue);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_sendCommand:
                {
                    Map command = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.sendCommand(command);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_updateExtras:
                {
                    Map extras = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.updateExtras(extras);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setActive:
                {
                    // Any non-zero int counts as true, so a sender writing 1 or, for example, 5
                    // both mean active.
                    boolean active = (0!=data.readInt());
                    boolean _result = this.setActive(active);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getPlaybackState:
                {
                    int _result = this.getPlaybackState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_hasSource:
                {
                    String name = data.readString();
                    boolean _result = this.hasSource(name);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_isConnected:
                {
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    // The callback arrives as a raw binder and is wrapped again, so a callback
                    // from another process becomes a new proxy object on every call.
                    MediaSessionServiceCallback callback = MediaSessionServiceCallback.MediaSessionServiceCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    // Wrapped the same way as in registration, so this object may not be the same
                    // instance that registerCallback received.
                    MediaSessionServiceCallback callback = MediaSessionServiceCallback.MediaSessionServiceCallbackStub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
            }
        }
        /**
         * Runs on the client side: every method turns its call into a blocking transact on the
         * remote binder.
         */
        public static class MediaSessionServiceProxy implements MediaSessionService {
            public android.os.IBinder binder;
            public MediaSessionServiceProxy(android.os.IBinder binder) {
                this.binder = binder;
            }
            @Override public android.os.IBinder asBinder() {
                return binder;
            }
            public String getSessionId() throws android.os.RemoteException {
                // Parcels come from a shared pool and must be handed back through recycle.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String result;
                try {
                    // Must be written first, because onTransact calls enforceInterface before it
                    // reads anything.
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    // Flags 0 make a two-way call, so this blocks until the service has written
                    // its reply.
                    binder.transact(TRANSACTION_getSessionId, data, reply, 0);
                    // Rethrows an exception that the service recorded in the reply, instead of
                    // reading a result that is not there.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            @Override public boolean setPreference(String key, String value) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeString(key);
                    data.writeString(value);
                    binder.transact(TRANSACTION_setPreference, data, reply, 0);
                    reply.readException();
                    // The reverse of the stub's 1/0 encoding.
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean applyOptions(Map options) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    // Map keys and values must be types that Parcel.writeMap can write, or this
                    // throws before the call is sent.
                    data.writeMap(options);
                    binder.transact(TRANSACTION_applyOptions, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean setSettings(Map settings) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeMap(settings);
                    binder.transact(TRANSACTION_setSettings, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean setSession(Map session) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeMap(session);
                    binder.transact(TRANSACTION_setSession, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean setMetadata(Map metadata) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeMap(metadata);
                    binder.transact(TRANSACTION_setMetadata, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean setQueue(Map queue) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeMap(queue);
                    binder.transact(TRANSACTION_setQueue, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean sendCommand(Map command) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeMap(command);
                    binder.transact(TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean updateExtras(Map extras) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeMap(extras);
                    binder.transact(TRANSACTION_updateExtras, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean setActive(boolean active) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    // Sent as 1 or 0 so the stub can decode it with readInt.
                    data.writeInt(((active)?(1):(0)));
                    binder.transact(TRANSACTION_setActive, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public int getPlaybackState() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    binder.transact(TRANSACTION_getPlaybackState, data, reply, 0);
                    reply.readException();
                    // The state comes back as a raw int, passed on unchanged from getPlaybackState
                    // in the stub.
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean hasSource(String name) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeString(name);
                    binder.transact(TRANSACTION_hasSource, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public boolean isConnected() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    binder.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    _result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public void registerCallback(MediaSessionServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    // Writes callback.asBinder(), so the service can call the callback's object
                    // across processes.
                    data.writeStrongInterface(callback);
                    binder.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void unregisterCallback(MediaSessionServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionService");
                    data.writeStrongInterface(callback);
                    binder.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        /**
         * These codes are what each transaction carries between processes. They start at
         * FIRST_CALL_TRANSACTION, which is 1, so setPreference has code 5. They are not declared
         * in numeric order: getSessionId is +0, getPlaybackState +1, registerCallback +2,
         * unregisterCallback +3, and setPreference through isConnected take +4 to +14.
         */
        static final int TRANSACTION_setPreference = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getSessionId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_applyOptions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setSettings = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setSession = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setMetadata = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setQueue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_sendCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_updateExtras = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setActive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getPlaybackState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_hasSource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        /**
         * isConnected uses the highest offset, +14.
         */
        static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
