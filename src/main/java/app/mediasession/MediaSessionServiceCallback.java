/*
 * Lets the media-session service call back into a client over Binder, in the opposite direction
 * from the main service interface. The client subclasses the stub and registers it. The service
 * holds a proxy and calls onMessage or onEvent on it, and the stub's onTransact passes each call
 * on to the client's implementation. The two methods do not declare RemoteException, so the proxy
 * rethrows transport failures without declaring them.
 */
package app.mediasession;

import java.util.Map;

public interface MediaSessionServiceCallback extends android.os.IInterface {
    void onMessage(String data);
    void onEvent(String name, Map data);

    /**
     * Runs on the client side; a concrete subclass implements onMessage and onEvent.
     */
    abstract class MediaSessionServiceCallbackStub extends android.os.Binder implements MediaSessionServiceCallback {
        public MediaSessionServiceCallbackStub() {
            attachInterface(this, "com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionServiceCallback");
        }
        public static MediaSessionServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionServiceCallback");
            if (((iin!=null)&&(iin instanceof MediaSessionServiceCallback))) {
                return ((MediaSessionServiceCallback)iin);
            }
            return new MediaSessionServiceCallback.MediaSessionServiceCallbackStub.MediaSessionServiceCallbackProxy(obj);
        }
        @Override public android.os.IBinder asBinder() {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Every call in the user transaction range must carry this interface's token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionServiceCallback");
            }
            switch(code) {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionServiceCallback");
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
                case TRANSACTION_onMessage:
                {
                    String _data = data.readString();
                    this.onMessage(_data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent:
                {
                    // The name is read before the map because onEvent in the proxy writes them in
                    // that order.
                    String name = data.readString();
                    Map _data = data.readHashMap(getClass().getClassLoader());
                    this.onEvent(name, _data);
                    reply.writeNoException();
                    return true;
                }
            }
        }
        /**
         * Held by the service to reach a client's callback that lives in another process.
         */
        public static class MediaSessionServiceCallbackProxy implements MediaSessionServiceCallback {
            public android.os.IBinder binder;
            public MediaSessionServiceCallbackProxy(android.os.IBinder binder) {
                this.binder = binder;
            }
            @Override public android.os.IBinder asBinder() {
                return binder;
            }
            /**
             * Still a blocking two-way transact, so the service waits until the client has handled
             * the message.
             */
            public void onMessage(String data) {
                try {
                    android.os.Parcel _data = android.os.Parcel.obtain();
                    android.os.Parcel reply = android.os.Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionServiceCallback");
                        _data.writeString(data);
                        binder.transact(TRANSACTION_onMessage, _data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        _data.recycle();
                    }
                } catch (android.os.RemoteException e) {
                    // Lets the checked RemoteException leave a method that does not declare it,
                    // with the original exception object kept.
                    throw sneakyThrow(e);
                }
            }
            public void onEvent(String name, Map data) {
                try {
                    android.os.Parcel _data = android.os.Parcel.obtain();
                    android.os.Parcel reply = android.os.Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.peltalix.adventures_in_odyssey_flutter_app.IAIOMediaSessionServiceCallback");
                        _data.writeString(name);
                        _data.writeMap(data);
                        binder.transact(TRANSACTION_onEvent, _data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        _data.recycle();
                    }
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                }
            }
            // Rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // T is inferred at the call site, so the cast is unchecked and the original
                // exception leaves here. The RuntimeException return type only exists so that
                // callers can write throw, and it is never returned.
                throw (T) thrown;
            }
        }
        /**
         * onMessage is code 1 and onEvent is code 2. Both sides must keep these values matched.
         */
        static final int TRANSACTION_onMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
