/*
 * Defines the binder contract for connection events and carries both ends of it by hand.
 * Stub.Proxy turns each call into a one-way transaction on a remote IBinder, and Stub.onTransact
 * reads the same Parcel back and calls the matching method on the local implementation. Each
 * Parcel starts with the IFACE_NAME token, then holds the arguments in declared order, with a 1 or
 * 0 marker before each Connection to say whether one follows. Sender and receiver must agree on
 * the TRANACTION_ codes, the token and this field order, because nothing in the Parcel names a
 * field. Stub.asInterface chooses between the local Stub and a new Proxy.
 */
package com.braririo.lib.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every proxy call is sent one-way, so what an implementation does or throws is not reported back
 * to the caller. The RemoteException in each signature comes from the transport, for example a
 * dead remote binder.
 */
public interface ConnectionManagerCallback extends IInterface {
	
	void onAccept(Connection connection) throws RemoteException;

	void onAcceptWithCode(Connection connection, int code) throws RemoteException;

	void onAcceptWithMessage(Connection connection, String msg) throws RemoteException;

	void onStateChanged(int state) throws RemoteException;

	void onConnect(Connection connection) throws RemoteException;

	void onConnectWithCode(Connection connection, int code) throws RemoteException;

	void onDisconnect(Connection connection) throws RemoteException;

	void onError(Connection connection) throws RemoteException;

	void onMessage(Connection connection, String name, String message) throws RemoteException;

	void onMessageWithValue(Connection connection, String name, String message, double value) throws RemoteException;

	/**
	 * Subclass Stub in the receiving process to implement the callbacks. Send its asBinder()
	 * across processes, and let the other side wrap that binder with asInterface.
	 */
	public static abstract class Stub extends Binder implements ConnectionManagerCallback {

		/**
		 * Used when the binder lives in another process. It holds no state but the remote binder.
		 */
		private static class Proxy implements ConnectionManagerCallback {

			/**
			 * Every transact goes to this binder. asBinder returns it so the proxy can itself be
			 * passed on through another Parcel.
			 */
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStateChanged(int state) throws RemoteException {
                // Parcel.obtain takes a pooled parcel, which must be recycled once. The finally
                // does that even when transact throws.
                Parcel data = Parcel.obtain();

                try {
                    // The token goes first because onTransact calls enforceInterface before
                    // reading anything, and a different token makes that call throw
                    // SecurityException.
                    data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);
                    data.writeInt(state);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // remote method to run. A slow callback cannot hold up the sender, and its
                    // failures do not come back here.
                    remote.transact(TRANACTION_onStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

			@Override
			public void onConnect(Connection connection) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					// A 1 followed by the flattened Connection, or a bare 0 for null. onTransact
					// reads this int to decide whether to call Connection.CREATOR, so both sides
					// must stay in step.
					if (connection != null) {
						data.writeInt(1);
						// Flags 0: the Connection is written as a plain argument, not as a return
						// value.
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANACTION_onConnect, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onAccept(Connection connection) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANACTION_onAccept, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onDisconnect(Connection connection) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANACTION_onDisconnect, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onConnectWithCode(Connection connection, int code) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					// The code follows the Connection's bytes. Swapping this order without
					// swapping the reads in onTransact would misread both values.
					data.writeInt(code);

					remote.transact(TRANACTION_onConnectWithCode, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onError(Connection connection) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANACTION_onError, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void onAcceptWithCode(Connection connection, int code) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					data.writeInt(code);

					remote.transact(TRANACTION_onAcceptWithCode, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void onAcceptWithMessage(Connection connection, String msg) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					// writeString accepts null and readString on the receiving side gives null
					// back, so msg may be null end to end.
					data.writeString(msg);

					remote.transact(TRANACTION_onAcceptWithMessage, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void onMessage(Connection connection, String name, String message) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					// Two strings in a row are told apart only by position: name first, message
					// second.
					data.writeString(name);
					data.writeString(message);

					remote.transact(TRANACTION_onMessage, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void onMessageWithValue(Connection connection, String name, String message, double value) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(ConnectionManagerCallback.Stub.IFACE_NAME);

					if (connection != null) {
						data.writeInt(1);
						connection.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					data.writeString(name);
                    data.writeString(message);
					// Example for name "a", message null and value 2.5: token, then 1 plus the
					// Connection (or 0), then "a", a null string and 2.5 as a double. onTransact
					// reads them back in exactly that sequence.
					data.writeDouble(value);

					remote.transact(TRANACTION_onMessageWithValue, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

		}

		/**
		 * Both ends compare this token as a plain string, and the Java type name plays no part in
		 * it. Every sender and receiver of these transactions must use the same value.
		 */
		private static final String IFACE_NAME = "com.braririo.lib.net.IConnectionManagerCallback";

		/**
		 * Codes start at FIRST_CALL_TRANSACTION (1) and count up, so onStateChanged is 1 and
		 * onMessageWithValue is 10. The code alone tells onTransact which method a Parcel is for,
		 * so a new method should take the next free number rather than shift the existing ones.
		 */
		static final int TRANACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANACTION_onConnect = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANACTION_onAccept = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANACTION_onDisconnect = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANACTION_onConnectWithCode = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANACTION_onAcceptWithCode = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANACTION_onAcceptWithMessage = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANACTION_onMessageWithValue = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			// Registering this object under IFACE_NAME is what lets queryLocalInterface in
			// asInterface return it directly within the same process.
			attachInterface(this, IFACE_NAME);
		}

		/**
		 * Cast an IBinder object into a ConnectionManagerCallback, generating a proxy if needed.
		 */
		public static ConnectionManagerCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Non-null only when obj is a Stub in this process. In that case it is used as is, and
			// calls skip parceling entirely.
			IInterface iin = obj.queryLocalInterface(IFACE_NAME);
			if (((iin != null) && (iin instanceof ConnectionManagerCallback))) {
				return ((ConnectionManagerCallback) iin);
			}
			// Otherwise obj belongs to another process and calls go through a Proxy. Each
			// asInterface call builds a new one.
			return new ConnectionManagerCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// INTERFACE_TRANSACTION is the standard binder query for the descriptor. Answering
				// with IFACE_NAME tells callers which interface this binder implements.
				case INTERFACE_TRANSACTION:
					reply.writeString(IFACE_NAME);
					return true;

                case TRANACTION_onStateChanged: {
                    // Throws SecurityException when the token written by the sender differs, so a
                    // Parcel meant for another interface is rejected before any field is read.
                    data.enforceInterface(Stub.IFACE_NAME);
                    int state = data.readInt();
                    this.onStateChanged(state);
                    return true;
                }

				case TRANACTION_onConnect: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					// Mirrors the proxy's marker: 0 means null was sent, and no other bytes for
					// the Connection follow.
					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					this.onConnect(arg0);

					return true;
				}

				case TRANACTION_onAccept: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					this.onAccept(arg0);

					return true;
				}

				case TRANACTION_onDisconnect: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					this.onDisconnect(arg0);

					return true;
				}

				case TRANACTION_onConnectWithCode: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					// Read after the Connection, matching the write order in
					// Proxy.onConnectWithCode.
					int arg1 = data.readInt();

					this.onConnectWithCode(arg0, arg1);

					return true;
				}

				case TRANACTION_onError: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					this.onError(arg0);

					return true;
				}

				case TRANACTION_onAcceptWithCode: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					int arg1 = data.readInt();

					this.onAcceptWithCode(arg0, arg1);

					return true;
				}

				case TRANACTION_onAcceptWithMessage: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					// The string follows the Connection, as written by Proxy.onAcceptWithMessage.
					String arg1 = data.readString();

					this.onAcceptWithMessage(arg0, arg1);

					return true;
				}

				case TRANACTION_onMessage: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					String arg1 = data.readString();

					// Second string is the message, after the name, as written by Proxy.onMessage.
					String arg2 = data.readString();

					this.onMessage(arg0, arg1, arg2);

					return true;
				}

				case TRANACTION_onMessageWithValue: {
					data.enforceInterface(Stub.IFACE_NAME);
					Connection arg0;

					if (data.readInt() != 0) {
						arg0 = Connection.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					String arg1 = data.readString();

					String arg2 = data.readString();

					// The double comes last, after both strings, matching
					// Proxy.onMessageWithValue.
					double arg3 = data.readDouble();

					this.onMessageWithValue(arg0, arg1, arg2, arg3);

					return true;
				}

			}

			// Codes not handled above go to Binder.onTransact, which answers the platform's own
			// codes and returns false for unknown ones.
			return super.onTransact(code, data, reply, flags);
		}

	}

}
