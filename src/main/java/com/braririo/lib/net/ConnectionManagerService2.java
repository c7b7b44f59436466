/*
 * Defines the binder contract a client uses to drive a connection service, with the same
 * hand-written Stub and Proxy pairing as ConnectionManagerCallback. Proxy packs each call into a
 * one-way Parcel, and Stub.onTransact unpacks it in the same order and calls the local
 * implementation. A client passes a ConnectionManagerCallback through registerCallback, which
 * sends that callback's binder, so the service holds a channel back into the client process. The
 * other calls carry ints and strings, plus an optional ConnectionParams. No call returns a result,
 * so the callback interface is the path for anything flowing the other way.
 */
package com.braririo.lib.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * connectionType travels as a raw int, and nothing in this file checks its range.
 */
public interface ConnectionManagerService2 extends IInterface {

	/**
	 * The callback object itself is not flattened. Only its binder crosses, and the receiving side
	 * turns it into a proxy that calls back into the client.
	 */
	void registerCallback(ConnectionManagerCallback callback) throws RemoteException;
	void unregisterCallback(ConnectionManagerCallback callback) throws RemoteException;

	void startListening(int connectionType) throws RemoteException;
	void stopListening(int connectionType) throws RemoteException;

	void connectWithOptions(int connectionType, String endpoint, ConnectionParams options) throws RemoteException;
	void sendMessage(int connectionType, String msg) throws RemoteException;

	void pause(int connectionType) throws RemoteException;
	void resume(int connectionType) throws RemoteException;

    void subscribe(String topic) throws RemoteException;
    void unsubscribe(String topic) throws RemoteException;

    void setProperty(String cmd, String arg) throws RemoteException;
    void reportEvent(String category, String action, String label, String value) throws RemoteException;

	public static abstract class Stub extends Binder implements ConnectionManagerService2 {

		/**
		 * Used when the service's binder lives in another process. It holds nothing but that
		 * binder.
		 */
		private static class Proxy implements ConnectionManagerService2 {
			
            /**
             * Every transact goes to this binder, and asBinder returns it unchanged.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

			@Override
			public void registerCallback(ConnectionManagerCallback callback) throws RemoteException {
				// The pooled Parcel must be recycled once, which the finally does even if transact
				// throws.
				Parcel data = Parcel.obtain();
				
				try {
					// The token leads each Parcel. onTransact's enforceInterface throws
					// SecurityException when it differs.
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					// writeStrongBinder sends a live reference to the callback's binder. Null is
					// allowed and arrives as a null binder, which asInterface on the receiving
					// side turns back into null.
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					// One-way: this returns before the service has run registerCallback. One-way
					// calls on the same binder are delivered in the order sent, so a later
					// unregisterCallback from this proxy is handled after this one.
					remote.transact(TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void unregisterCallback(ConnectionManagerCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					// Must carry the same callback binder that was registered, since the receiving
					// side can only match callbacks by what arrives here.
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					remote.transact(TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void startListening(int connectionType) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					// The int is the whole payload. stopListening, pause and resume use the same
					// layout, so only the transaction code tells them apart.
					data.writeInt(connectionType);
					remote.transact(TRANSACTION_startListening, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void stopListening(int connectionType) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					data.writeInt(connectionType);
					remote.transact(TRANSACTION_stopListening, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void connectWithOptions(int connectionType, String endpoint, ConnectionParams options) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					// Order is int, endpoint string, marker, then ConnectionParams. Example: type
					// 2, endpoint null, no options gives token, 2, null string, 0.
					data.writeInt(connectionType);
					data.writeString(endpoint);
					
					// 1 followed by the flattened params, or a bare 0 for null. The receiver reads
					// this int before deciding whether to call ConnectionParams.CREATOR.
					if(options != null){
						data.writeInt(1);
						options.writeToParcel(data, 0);
					}
					else{
						data.writeInt(0);
					}
					
					remote.transact(TRANSACTION_connectWithOptions, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void sendMessage(int connectionType, String msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					data.writeInt(connectionType);
					// msg may be null; readString on the other side returns null for it.
					data.writeString(msg);
					remote.transact(TRANSACTION_sendMessage, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void pause(int connectionType) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					data.writeInt(connectionType);
					remote.transact(TRANSACTION_pause, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void resume(int connectionType) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
					data.writeInt(connectionType);
					remote.transact(TRANSACTION_resume, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

            @Override
            public void subscribe(String channel) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
                    // The topic string is the whole payload. unsubscribe uses the same layout, so
                    // only the transaction code distinguishes them.
                    data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_subscribe, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void unsubscribe(String channel) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
                    data.writeString(channel);
                    remote.transact(TRANSACTION_unsubscribe, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void setProperty(String cmd, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);

                    // cmd is written before arg, and onTransact passes them on in that order.
                    data.writeString(cmd);
                    data.writeString(arg);

                    remote.transact(Stub.TRANSACTION_setProperty, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void reportEvent(String category, String action, String label, String value) throws RemoteException {

                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(ConnectionManagerService2.Stub.IFACE_NAME);
                    // Four strings, told apart only by position: category, action, label, value.
                    // Any of them may be null.
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    data.writeString(value);
                    remote.transact(Stub.TRANSACTION_reportEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
		
		/**
		 * Compared as a plain string on both ends, and the Java type name plays no part. A client
		 * and service built from different copies of this file must still carry the same value.
		 */
		private static final String IFACE_NAME = "com.braririo.lib.net.IConnectionManagerService";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION (1): registerCallback is 1 and reportEvent is
         * 12. A new method should take 13 rather than shift the others, or older peers would route
         * Parcels to the wrong method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startListening = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopListening = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_connectWithOptions = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_unsubscribe = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_reportEvent = IBinder.FIRST_CALL_TRANSACTION + 11;
		
        public Stub() {
            // Registers this object under IFACE_NAME, so asInterface within the same process gets
            // the Stub itself instead of a Proxy.
            attachInterface(this, IFACE_NAME);
        }

        /**
         * Cast an IBinder object into a ConnectionManagerService2, generating
         * a proxy if needed.
         */
        public static ConnectionManagerService2 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            // Non-null only for a Stub in this process, so local callers skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(IFACE_NAME);

            if (((iin != null) && (iin instanceof ConnectionManagerService2))) {
                return ((ConnectionManagerService2) iin);
            }

            // Other-process binders are wrapped in a new Proxy on each call.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // The standard descriptor query, answered with IFACE_NAME.
                case INTERFACE_TRANSACTION:
                    reply.writeString(IFACE_NAME);
                    return true;

                case TRANSACTION_registerCallback: {
                    // SecurityException here rejects a Parcel whose token differs, before any
                    // argument is read.
                    data.enforceInterface(Stub.IFACE_NAME);
                    // Gives a local ConnectionManagerCallback when the client is in the same
                    // process, a Proxy otherwise, and null when a null binder was sent.
                    ConnectionManagerCallback arg0 = ConnectionManagerCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(arg0);
                    return true;
                }

                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    ConnectionManagerCallback arg0 = ConnectionManagerCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(arg0);
                    return true;
                }

                case TRANSACTION_startListening: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    int arg0 = data.readInt();
                    this.startListening(arg0);
                    return true;
                }

                case TRANSACTION_stopListening: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    int arg0 = data.readInt();
                    this.stopListening(arg0);
                    return true;
                }

                case TRANSACTION_connectWithOptions: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    
                    // Stays null when the sender wrote the 0 marker.
                    ConnectionParams arg2 = null;
                    
                    // Read after the int and the endpoint string, in the order
                    // Proxy.connectWithOptions wrote them.
                    if(data.readInt() != 0){
                    	arg2 = ConnectionParams.CREATOR.createFromParcel(data);
                    }
                    
                    this.connectWithOptions(arg0, arg1, arg2);
                    return true;
                }

                case TRANSACTION_sendMessage: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.sendMessage(arg0, arg1);
                    return true;
                }

                case TRANSACTION_pause: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    int arg0 = data.readInt();
                    this.pause(arg0);
                    return true;
                }

                case TRANSACTION_resume: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    int arg0 = data.readInt();
                    this.resume(arg0);
                    return true;
                }

                case TRANSACTION_subscribe: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    String arg0 = data.readString();
                    this.subscribe(arg0);
                    return true;
                }

                case TRANSACTION_unsubscribe: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    String arg0 = data.readString();
                    this.unsubscribe(arg0);
                    return true;
                }

                case TRANSACTION_setProperty: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    this.setProperty(arg0, arg1);
                    return true;
                }

                case TRANSACTION_reportEvent: {
                    data.enforceInterface(Stub.IFACE_NAME);
                    // Read in write order: category, action, label, value.
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    String arg3 = data.readString();
                    this.reportEvent(arg0, arg1, arg2, arg3);
                    return true;
                }
            }
            // Unhandled codes go to Binder.onTransact, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
