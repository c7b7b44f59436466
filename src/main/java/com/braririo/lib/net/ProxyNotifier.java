/*
 * Keeps the process-wide list of ConnectionManagerCallback listeners and fans each connection
 * event out to all of them. Callers pass dispatch a numeric event plus its extra arguments, and
 * dispatch picks a notify method. That method, while holding the list's lock, opens a
 * RemoteCallbackList broadcast, calls each callback in turn and closes the broadcast. A
 * RemoteException from one callback is logged and the rest still run. The broadcasting flag, with
 * beginBroadcast and endBroadcast, keeps RemoteCallbackList's rule that one broadcast be finished
 * before the next begins.
 */
package com.braririo.lib.net;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

/**
 *
 * Dispatch {@link ConnectionManagerCallback} notifications to the registered callbacks.
 *
 * Some events have arguments but some don't, the arguments are passed
 * in the Object array <pre>{@code Object... args}</pre>
 *
 * <ul>
 *     <li>1: {@link ConnectionManagerCallback#onConnect(Connection)}</li>
 *     <li>2: {@link ConnectionManagerCallback#onAccept(Connection)}</li>
 *     <li>3: {@link ConnectionManagerCallback#onDisconnect(Connection)}</li>
 *     <li>4: {@link ConnectionManagerCallback#onConnectWithCode(Connection, int)} with args(code)</li>
 *     <li>32: {@link ConnectionManagerCallback#onAcceptWithMessage(Connection, String)} with args(message)</li>
 *     <li>33: {@link ConnectionManagerCallback#onMessage(Connection, String, String)} with args(name, message)</li>
 *     <li>34: {@link ConnectionManagerCallback#onMessageWithValue(Connection, String, String, double)} with args(name, message, value)</li>
 *     <li>48: {@link ConnectionManagerCallback#onError(Connection)}</li>
 *     <li>49: {@link ConnectionManagerCallback#onAcceptWithCode(Connection, int)} with args(code)</li>
 * </ul>
 */
class ProxyNotifier {

    /**
     * Created once when the class loads, so every getInstance call returns the same notifier and
     * the same callback list.
     */
    private static final ProxyNotifier instance;

    static {
        instance = new ProxyNotifier();
    }

    /**
     * RemoteCallbackList keys entries by each callback's binder and drops an entry when the
     * process holding that binder dies.
     */
    private final RemoteCallbackList<ConnectionManagerCallback> callbacks =
            new RemoteCallbackList<ConnectionManagerCallback>();

    /**
     * Read and written inside synchronized blocks on callbacks; it records whether a broadcast is
     * still open.
     */
    private volatile boolean broadcasting = false;

    public static ProxyNotifier getInstance() {
        return instance;
    }

    public void register(ConnectionManagerCallback cb) {
        // To remove an entry later, unregister must be given a callback with the same binder.
        callbacks.register(cb);
    }

    public void unregister(ConnectionManagerCallback cb) {
        callbacks.unregister(cb);
    }

    /**
     * Unknown event numbers fall through the switch and do nothing. Arguments are cast without
     * checks: a wrong type throws ClassCastException, too few throws
     * ArrayIndexOutOfBoundsException, and a null Integer or Double throws NullPointerException on
     * unboxing. Example: dispatch(34, conn, "t", "ok", 2.5) calls notifyOnMessageWithValue(conn,
     * "t", "ok", 2.5).
     */
    public void dispatch(int event, Connection conn, Object... args) throws RemoteException {

        switch (event) {
            case 1:
                notifyOnConnect(conn);
                break;

            case 4:
                // args[0] must be an Integer; it is unboxed into the int code.
                notifyOnConnectWithCode(conn, (Integer) args[0]);
                break;

            case 2:
                notifyOnAccept(conn);
                break;

            case 49:
                notifyOnAcceptWithCode(conn, (Integer) args[0]);
                break;

            case 32:
                // args[0] must be a String or null.
                notifyOnAcceptWithMessage(conn, (String) args[0]);
                break;

            case 3:
                notifyOnDisconnect(conn);
                break;

            case 48:
                notifyOnError(conn);
                break;

            case 33:
                notifyOnMessage(conn, (String) args[0], (String) args[1]);
                break;

            case 34:
                // args[2] must be a Double, for example 2.5, not an Integer.
                notifyOnMessageWithValue(conn, (String) args[0], (String) args[1], (Double) args[2]);
                break;
        }
    }

    // Finishes a broadcast left open by an earlier failed notification before starting a new one
    private int beginBroadcast() {
        // Runs under the callbacks lock, so this check cannot interleave with another notify
        // method's broadcast.
        if (broadcasting) {
            callbacks.finishBroadcast();
        }

        broadcasting = true;

        // The count is a snapshot. Callbacks registered during the loop are not included, and
        // getBroadcastItem is valid only for indexes below it until finishBroadcast.
        return callbacks.beginBroadcast();
    }

    private void endBroadcast() {
        // Every beginBroadcast needs a matching finishBroadcast. Clearing the flag tells the next
        // beginBroadcast that nothing is left open.
        callbacks.finishBroadcast();

        broadcasting = false;
    }

    private void notifyOnConnect(Connection conn) throws RemoteException {

        Log.d("ProxyNotifier", "notifyOnConnect: " + conn);

        // Each notify method locks the same object, so broadcasts run one at a time. A callback
        // living in this process runs inline, while proxies send one-way and return at once.
        synchronized (callbacks) {
            final int len = beginBroadcast();
            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                // A RemoteException from one callback is logged and the loop goes on, so later
                // callbacks still get the event.
                try {
                    // For a proxy this returns without waiting for the client. A RemoteException
                    // here usually means the client's binder is dead.
                    cb.onConnect(conn);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnConnect failed for a callback", e);
                }
            }
            endBroadcast();
        }
    }

    private void notifyOnAccept(Connection conn) throws RemoteException {

        Log.d("ProxyNotifier", "notifyOnAccept: " + conn);

        synchronized (callbacks) {
            final int len = beginBroadcast();
            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    cb.onAccept(conn);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnAccept failed for a callback", e);
                }
            }
            endBroadcast();
        }
    }

    /**
     * Unlike notifyOnConnect and notifyOnAccept, this event is not logged.
     */
    private void notifyOnDisconnect(Connection conn) throws RemoteException {
        synchronized (callbacks) {
            final int len = beginBroadcast();
            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    cb.onDisconnect(conn);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnDisconnect failed for a callback", e);
                }
            }
            endBroadcast();
        }
    }

    private void notifyOnConnectWithCode(Connection conn, int code) throws RemoteException {
        synchronized (callbacks) {
            final int len = beginBroadcast();
            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    // code is passed on as a plain int; dispatch has already unboxed it.
                    cb.onConnectWithCode(conn, code);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnConnectWithCode failed for a callback", e);
                }
            }
            endBroadcast();
        }
    }

    private void notifyOnAcceptWithMessage(Connection conn, String msg) throws RemoteException {
        synchronized (callbacks) {
            final int len = beginBroadcast();
            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    cb.onAcceptWithMessage(conn, msg);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnAcceptWithMessage failed for a callback", e);
                }
            }
            endBroadcast();
        }
    }

    private void notifyOnMessage(Connection conn, String targetId, String msg) throws RemoteException {
        synchronized (callbacks) {
            final int len = beginBroadcast();
            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    // targetId becomes the callback's name argument.
                    cb.onMessage(conn, targetId, msg);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnMessage failed for a callback", e);
                }
            }
            endBroadcast();
        }
    }

    private void notifyOnMessageWithValue(Connection conn, String targetId, String msg, double value) throws RemoteException {
        synchronized (callbacks) {
            final int len = beginBroadcast();
            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    // value is passed unchanged, so the Proxy writes it as the last field, after
                    // both strings.
                    cb.onMessageWithValue(conn, targetId, msg, value);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnMessageWithValue failed for a callback", e);
                }
            }
            endBroadcast();
        }
    }

    private void notifyOnError(Connection conn) throws RemoteException {

        synchronized (callbacks) {
            final int len = beginBroadcast();

            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    // The loop has the same shape as the others: failures are logged per callback,
                    // and endBroadcast follows.
                    cb.onError(conn);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnError failed for a callback", e);
                }
            }

            endBroadcast();
        }
    }

    private void notifyOnAcceptWithCode(Connection conn, int code) throws RemoteException {
        synchronized (callbacks) {
            final int len = beginBroadcast();

            for (int i = 0; i < len; i++) {
                ConnectionManagerCallback cb = callbacks.getBroadcastItem(i);
                try {
                    // code reaches the callback as an int, written after the Connection by the
                    // proxy.
                    cb.onAcceptWithCode(conn, code);
                } catch (RemoteException e) {
                    Log.w("ProxyNotifier", "notifyOnAcceptWithCode failed for a callback", e);
                }
            }

            // Closes this broadcast so the next notify call starts with the flag cleared.
            endBroadcast();
        }

    }

}
