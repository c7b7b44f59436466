/*
 * Shows a dialog that scans Wi-Fi for devices of type "robot", lets the user pick one and connects
 * to it, then reacts to the package name carried by incoming messages. onResume starts a scan
 * whose results pass through an Rx chain into the shared devices list and ConnectionAdapter2. A
 * stop posted three seconds later ends the scan and enables confirm. Confirming connects to the
 * selected device's address; on success the connection is stored on the application and the home
 * service is asked for the foreground app. NewProgramRequestEvent messages arrive over EventBus
 * only between onStart and onStop, and their package decides whether to start the coding player,
 * hide the restart dialog or offer a restart.
 */
package com.braririo.android.microcoding.microcoding.connectiondialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.event.NewProgramRequestEvent;
import com.braririo.android.microcoding.microcoding.more.ConnectionAdapter2;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.net.ConnectableDevice;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.JsonMessage;
import com.braririo.lib.net.NetworkType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectionDialogFragment extends DialogFragment {
    public static final String TAG = ConnectionDialogFragment.class.getSimpleName();
    private ProgressBar pbConnection;
    private TextView tvRefresh;
    private TextView tvConfirm;
    private ConnectionAdapter2 adapter;

    private RecyclerView rvConnection;
    private ConnectionManager connectionManager;
    /**
     * Lets only the first onResume start a scan on its own; later resumes skip scanning unless the
     * refresh button forces one.
     */
    private boolean firstScan = true;
    /**
     * Devices found in the current scan, cleared at each scan start and passed whole to the
     * adapter after every find; a selected adapter position p maps to devices.get(p - 1).
     */
    private List<ConnectableDevice> devices = new ArrayList<>();
    /**
     * Handle of the latest scan subscription; disposing it reaches the disposable set in
     * discoverDevices, which stops the Wi-Fi scan.
     */
    private Disposable scanDisposable;

    private View connectionView;
    private Button btnClose;
    private TextView tvHint;
    private KGApplication app;
    /**
     * Stays null until the first restart prompt, then is kept and shown again on later prompts
     * instead of being rebuilt.
     */
    private AlertDialog restartDialog;

    /**
     * The window gets no title, a transparent background and no dismiss on outside touch, and
     * confirm starts disabled until a scan ends. The layout is inflated with a null parent, so its
     * root layout parameters are not applied; onResume sets the window size instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(false);

        connectionView = inflater.inflate(R.layout.dialog_fragment_micro_coding_connection2, null);
        btnClose = (Button) connectionView.findViewById(R.id.btn_close);
        rvConnection = (RecyclerView) connectionView.findViewById(R.id.rv_mc_more_connection);
        pbConnection = (ProgressBar) connectionView.findViewById(R.id.pb_mc_more_connection);
        tvRefresh = (TextView) connectionView.findViewById(R.id.tv_mc_more_connection_refresh);
        tvConfirm = (TextView) connectionView.findViewById(R.id.tv_mc_more_connection_confirm);
        tvHint = (TextView) connectionView.findViewById(R.id.tv_mc_more_connect_hint);

        tvConfirm.setEnabled(false);
        tvConfirm.setBackgroundResource(R.drawable.btn_mc_connect_confirm_disable);

        pbConnection.setIndeterminate(true);
        pbConnection.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);

        setupViews();

        return connectionView;
    }

    /**
     * Fetches the ConnectionManager before any view is built, since onCreateView, onResume and the
     * click handlers all use it; the host's application must be a KGApplication or the cast
     * throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (KGApplication) getActivity().getApplication();
        connectionManager = app.getConnectionManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onEvent runs only while the dialog is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sizes the dialog window from dimension resources on every resume, then asks for a non-forced
     * scan, which only the first resume actually runs because of firstScan.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_layout_connect_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fragment_layout_connect_height);
        Log.d(TAG, "width:" + width + " height:" + height);
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
        startScan(false);
    }

    /**
     * Wires the close, refresh and confirm buttons and attaches a horizontal list backed by
     * ConnectionAdapter2, which is given this fragment.
     */
    private void setupViews() {
        Log.d(TAG, "init: ");

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside MicroCodingActivity the dialog is only dismissed; in any other host the
                // whole activity is finished.
                if (getActivity().getLocalClassName().compareTo("microcoding.MicroCodingActivity") == 0) {
                    dismiss();
                } else {
                    getActivity().finish();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvConnection.setLayoutManager(layoutManager);

        adapter = new ConnectionAdapter2(getActivity(), this);
        rvConnection.setAdapter(adapter);

        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced scan runs even after the first one and clears the devices found so far.
                startScan(true);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = adapter.getSelectedPosition();
                // Adapter positions are offset by one from devices: positions 1 to devices.size()
                // map to devices.get(position - 1), and anything else only logs an error. For
                // example, with 3 devices position 3 picks devices.get(2) and position 4 is
                // rejected.
                if (position >= 1 && position < devices.size() + 1) {
                    Log.d(TAG, "onClick: position" + position + " name" + devices.get(position - 1).getId());
                    // connectRemote only starts the connection; the dialog closes right after,
                    // without waiting for onConnected.
                    connectRemote(devices.get(position - 1).getAddress());
                    if (getActivity().getLocalClassName().compareTo("microcoding.MicroCodingActivity") == 0) {
                        dismiss();
                    } else {
                        getActivity().finish();
                    }
                } else {
                    Log.e(TAG, "onClick: position out of bounds" + position);
                }
            }
        });

    }

    /**
     * Shows the progress bar and disables confirm while a connection is in progress, and reverses
     * both when it ends; public so code outside this class can toggle it.
     */
    public void setConnecting(boolean isConnecting) {
        Logger.verbose("setQrConnecting:" + isConnecting);
        if (isConnecting) {
            pbConnection.setVisibility(View.VISIBLE);
            tvConfirm.setEnabled(false);
            tvConfirm.setBackgroundResource(R.drawable.btn_mc_connect_confirm_disable);

        } else {
            pbConnection.setVisibility(View.GONE);
            tvConfirm.setEnabled(true);
            tvConfirm.setBackgroundResource(R.drawable.btn_mc_connect_confirm);
        }
    }


    /**
     * Runs unless a scan already ran and force is false. The found list is cleared and confirm
     * disabled; scheduleStopScan enables confirm again three seconds later. Devices whose type is
     * "robot" are added to devices once each, relying on ConnectableDevice equality, and the
     * adapter then receives the whole list on the main thread.
     */
    public void startScan(boolean force) {
        if (!firstScan && !force) {
            Logger.warn("Not first or force scan");
            return;
        }
        firstScan = false;
        devices.clear();
        tvConfirm.setEnabled(false);
        tvConfirm.setBackgroundResource(R.drawable.btn_mc_connect_confirm_disable);


        // subscribeOn runs the scan start on an io thread and observeOn brings each result to the
        // main thread, so the consumer can update views.
        scanDisposable = discoverDevices()
                .filter(new Predicate<ConnectableDevice>() {
                    @Override
                    public boolean test(ConnectableDevice connectableDevice) throws Exception {
                        return "robot".equals(connectableDevice.getDeviceType());
                    }
                })
                .map(new Function<ConnectableDevice, ConnectableDevice>() {
                    @Override
                    public ConnectableDevice apply(ConnectableDevice cd) throws Exception {
                        // The map step runs before observeOn, on the thread that emits the result
                        // rather than the main thread; contains() keeps a device reported twice
                        // from being listed twice.
                        if (!devices.contains(cd)) {
                            devices.add(cd);
                        }
                        return cd;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConnectableDevice>() {
                    @Override
                    public void accept(ConnectableDevice cd) throws Exception {
                        Logger.verboseWithTag(TAG, "Found " + cd.getId());
                        // Each find shows the progress bar and hides the hint until the scan is
                        // stopped.
                        pbConnection.setVisibility(View.VISIBLE);
                        tvHint.setVisibility(View.INVISIBLE);
                        adapter.setConnections(devices);
                    }
                });

        scheduleStopScan();
    }

    /**
     * Wraps the ConnectionManager scan callback in an Observable that never completes on its own:
     * it emits each peer found until disposed, and disposing it stops the Wi-Fi scan and resets
     * the progress bar and hint.
     */
    private Observable<ConnectableDevice> discoverDevices() {
        return Observable.create(new ObservableOnSubscribe<ConnectableDevice>() {
            @Override
            public void subscribe(ObservableEmitter<ConnectableDevice> e) throws Exception {
                ConnectionManager.ScanCallback callback = new ConnectionManager.ScanCallback() {
                    @Override
                    public void onPeerFound(ConnectableDevice connectableDevice) throws Exception {
                        // Peers reported after disposal are dropped instead of emitted.
                        if (!e.isDisposed()) {
                            Logger.debugWithTag(TAG, "Found device: " + connectableDevice.toString());
                            e.onNext(connectableDevice);
                        }
                    }
                };
                // Disposing scanDisposable reaches this disposable. Because it touches views, it
                // must be disposed on the main thread, as stopScan does.
                e.setDisposable(new Disposable() {
                    boolean stopped = false;

                    @Override
                    public void dispose() {
                        Logger.debugWithTag(TAG, "Stop scanning");
                        connectionManager.stopScan(NetworkType.Wifi);
                        pbConnection.setVisibility(View.GONE);
                        tvHint.setVisibility(View.VISIBLE);
                        stopped = true;
                    }

                    @Override
                    public boolean isDisposed() {
                        return stopped;
                    }
                });
                connectionManager.startScan(NetworkType.Wifi, callback);
            }
        });
    }

    /**
     * Posts stopScan to the main thread three seconds after the call, so a scan runs about three
     * seconds before it is stopped and confirm is enabled.
     */
    private void scheduleStopScan() {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, 3L, TimeUnit.SECONDS); //Scan device for 3 seconds
    }

    /**
     * Stops Wi-Fi scanning and disposes the subscription, whose disposable stops the scan again
     * and resets the same views. It then enables confirm even when no device was found; confirming
     * with no valid selection then only logs an error.
     */
    private void stopScan() {
        connectionManager.stopScan(NetworkType.Wifi);
        pbConnection.setVisibility(View.GONE);
        tvHint.setVisibility(View.VISIBLE);
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        tvConfirm.setEnabled(true);
        tvConfirm.setBackgroundResource(R.drawable.btn_mc_connect_confirm);
    }

    /**
     * Returns the first Wi-Fi connection, or if there is none the first Internet connection, or
     * null when both lists are empty; callers send nothing on null. For example, no Wi-Fi
     * connections and two Internet ones gives the first Internet one.
     */
    private Connection findConnection() {
        Connection connection;
        List<Connection> connections = connectionManager.getConnections(NetworkType.Wifi);
        if (connections.isEmpty()) {
            Logger.warn("No available connection in wifi");
            List<Connection> internetConnection = connectionManager.getConnections(NetworkType.Internet);
            if (internetConnection.isEmpty()) {
                Logger.warn("No available connection in Internet");
                connection = null;
            } else {
                connection = internetConnection.get(0);
            }
        } else {
            connection = connections.get(0);
        }
        return connection;
    }

    /**
     * Connects over Wi-Fi to the given address. On success the connection is stored on the
     * application and the foreground app is requested; on disconnect a local broadcast carrying
     * the disconnect state is sent.
     */
    private void connectRemote(String remoteAddress) {
        ConnectionManager.ConnectCallback callback = new ConnectionManager.ConnectCallback() {
            @Override
            public void onConnected(Connection connection) throws Exception {
                Logger.debug("remote name=" + connection.getPeerName()
                        + ", wifiAddress=" + connection.getPeerAddress());
                app.setConnection(connection);
                askForegroundApp();
            }

            @Override
            public void onDisconnected(Connection connection) throws Exception {
                // The launcher shows the no-connection screen.
                android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                        new android.content.Intent("com.braririo.android.kiwigarden.microcoding.MicroCodingActivity")
                                .putExtra("CONNECTION_STATE_TAG", "CONNECTION_STATE_DISCONNECT"));
            }

            @Override
            public void onError(int errorCode) throws Exception {

            }
        };
        connectionManager.connect(NetworkType.Wifi, remoteAddress, callback);
    }

    /**
     * Removes any earlier add of this fragment before showing it, so a repeated show does not add
     * the same fragment twice. Any exception from the commit or the show is printed and swallowed,
     * leaving the dialog unshown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            fragmentManager.beginTransaction().remove(this).commit();
            super.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the Wi-Fi scan on dismiss, so closing the dialog inside the three-second window does
     * not leave scanning running.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        connectionManager.stopScan(NetworkType.Wifi);
        super.onDismiss(dialog);
    }

    /**
     * Sends a GET_FOREGROUND_APP_INFO task to the home service target, naming a sender component,
     * with no result callback; nothing is sent when findConnection returns null.
     */
    private void askForegroundApp() {
        Log.d(TAG, "askForeGroundApp");
        Connection connection = findConnection();
        if (connection != null) {
            Log.d(TAG, "askForeGroundApp connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.service.home.HomeService")
                    .put("task", "GET_FOREGROUND_APP_INFO")
                    .put("sender", "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter")
                    .send((ConnectionManager.SendResultCallback) null);
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread, so the dialog work
     * below is posted to the main thread.
     */
    @Subscribe
    public void onEvent(NewProgramRequestEvent event) {
        Log.d(TAG, "MicroCodingNewProgramPresenterEvent");
        handleMessage(event.getRequest());
    }

    /**
     * A missing or empty package does nothing. Otherwise the home package starts the coding
     * player, the microcoding package hides the restart dialog, and any other package shows the
     * restart prompt.
     */
    private void handleMessage(JsonMessage jsonMessage) {
        if (jsonMessage.getString("package") == null || jsonMessage.getString("package").isEmpty()) {
            return;
        }


        String packageName = jsonMessage.getString("package");
        Log.d(TAG, "onReceiveMessage packageName" + packageName);

        if (packageName == null) {
            return;
        }

        if (packageName.isEmpty()) {
            return;
        }

        switch (packageName) {
            case "com.braririo.app.home":
                startCodingPlayer();
                break;
            case "com.braririo.app.microcoding":
                hideRestartDialog();
                break;
            default:
                showQuitDialog();
                break;
        }
    }

    /**
     * Dismisses the restart dialog on the main thread only if it was ever created; the instance is
     * kept for later reuse.
     */
    private void hideRestartDialog() {// run on ui thread
        Log.d(TAG, "hideMCQuitDialog: mRestartMCDialog:" + restartDialog);
        if (restartDialog != null) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    restartDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends a START action to the coding app over the connection from findConnection; success,
     * progress and failure callbacks do nothing, and without a connection nothing is sent.
     */
    protected void startCodingPlayer() {
        // Start coding player
        Log.d(TAG, "startCodingPlayer");
        Connection connection = findConnection();
        if (connection != null) {
            Log.d(TAG, "startCodingPlayer connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .put("action", "START")
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {

                        }

                        @Override
                        public void onProgress(double progress) throws Exception {

                        }

                        @Override
                        public void onFail(Throwable reason) throws Exception {

                        }
                    });
        }
    }

    /**
     * Shows a non-cancelable prompt where yes calls startCodingPlayer and no dismisses. The dialog
     * is built once, lazily on the main thread, using the activity captured at call time; later
     * calls dismiss and show the same instance.
     */
    private void showQuitDialog() {
        Log.d(TAG, "showMCQuitDialog");
        final Activity activity = getActivity();
        if (restartDialog == null) {

            Log.d(TAG, "mRestartMCDialog == null");
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                public void run() {
                    restartDialog = new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.micro_coding_danny_quit_hint))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "yes onClick");
                                    startCodingPlayer();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    restartDialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    Log.d(TAG, "onCancel");
                                    restartDialog.dismiss();
                                }
                            })
                            .create();
                    restartDialog.dismiss();
                    restartDialog.show();
                }
            });
        } else {
            Log.d(TAG, "mRestartMCDialog != null");
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    restartDialog.dismiss();
                    restartDialog.show();
                }
            });

        }
    }

}
