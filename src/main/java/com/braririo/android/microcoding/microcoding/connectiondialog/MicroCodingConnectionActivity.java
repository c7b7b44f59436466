/*
 * Connects to a peer described by a scanned QR code and then starts the coding player there. The
 * QR text arrives in onActivityResult for request 1003. handleQrResult decrypts it, parseQrCode
 * turns it into ConnectionParams, and the connection manager connects to the relay host. Once
 * connected, requestRobotInfo asks the peer's home service for information. When that completes,
 * the activity sends START, queries contacts and finishes. The ConnectionDialogFragment is shown
 * in onCreate and its connecting state is toggled on the main thread from the callbacks, while the
 * inherited receiver sends QUIT over the first wifi or internet connection.
 */
package com.braririo.android.microcoding.microcoding.connectiondialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.HomeKeyAwareActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.scanqr.InputValidator;
import com.braririo.lib.crypto.AesCrypto;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.ConnectionParams;
import com.braririo.lib.net.NetworkType;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;

public class MicroCodingConnectionActivity extends HomeKeyAwareActivity {

    /**
     * onCreate looks the dialog up by tag before creating one, so a recreated activity reuses the
     * restored dialog instead of showing a second.
     */
    ConnectionDialogFragment connectionDialog;
    /**
     * Both this field and connectionManager come from the application object in onCreate; the
     * methods below assume onCreate has run.
     */
    private PreferenceStore settingsStore;
    private ConnectionManager connectionManager;

    /**
     * Tapping the outer frame closes the whole activity, not just the dialog.
     */
    @OnClick(R.id.fl_connection)
    void performClick() {
        finish();
    }

    @BindView(R.id.fl_connection)
    FrameLayout flConnection;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 is handled; on RESULT_OK the returned Intent must carry the
        // qrResult extra.
        if (requestCode == 1003) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    String result = data.getStringExtra("qrResult");
                    Logger.info("QR code result:" + result);
                    handleQrResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_coding_connection);
        // Binding must follow setContentView so flConnection and the click handler find
        // R.id.fl_connection in the inflated layout.
        ButterKnife.bind(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        settingsStore = ((KGApplication) getApplication()).getSettings();
        connectionManager = ((KGApplication) getApplication()).getConnectionManager();

        // After recreation the fragment manager restores the dialog under this tag, and reusing it
        // keeps connectionDialog pointing at the instance on screen.
        connectionDialog = (ConnectionDialogFragment) getSupportFragmentManager().findFragmentByTag("MicroCodingConnectionDialogFragment");
        if (connectionDialog == null) {
            connectionDialog = new ConnectionDialogFragment();
            connectionDialog.show(getSupportFragmentManager(), "MicroCodingConnectionDialogFragment");
        }
    }

    @Override
    protected void startCodingPlayer() {
        Log.d("MicroCodConnActivity", "startCodingPlayer");
        // If no wifi or internet connection exists, nothing is sent; all three callbacks are
        // empty, so the outcome of START is not observed.
        Connection connection = findConnection();
        if (connection != null) {
            Log.d("MicroCodConnActivity", "startCodingPlayer connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putExtra("action", "START")
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onProgress(double v) throws Exception {
                        }

                        @Override
                        public void onSuccess() throws Exception {
                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    // Prefers a wifi connection and falls back to an internet one
    private Connection findConnection() {
        // Returns null when both lists are empty, and only the first entry of a list is ever used.
        Connection connection = null;
        List<Connection> connectionsWifi = connectionManager.getConnections(NetworkType.Wifi);
        if (connectionsWifi.isEmpty()) {
            Logger.warn("No available connection in wifi");
            List<Connection> connectionsInternet = connectionManager.getConnections(NetworkType.Internet);
            if (connectionsInternet.isEmpty()) {
                Logger.warn("No available connection in Internet");
            } else {
                connection = connectionsInternet.get(0);
            }
        } else {
            connection = connectionsWifi.get(0);
        }
        return connection;
    }

    @Override
    protected void sendQuitCommand() {
        Log.d("MicroCodConnActivity", "sendQuitCommand");
        // Called by the inherited receiver on home, recents or screen-off; passes null as the
        // callback, unlike startCodingPlayer.
        Connection connection = findConnection();
        if (connection != null) {
            Log.d("MicroCodConnActivity", "sendQuitCommand connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putExtra("action", "QUIT")
                    .send(null);
        }
    }

    /**
     * Parses a parameter list whose pairs are separated by '?', each written key=value, and
     * requires miboId, security_token, user and password. The mac part is cut from the user value.
     * For example, user "u-r-AABB#1" splits on '-' into ["u","r","AABB#1"], and the text of part 2
     * up to '#' is "AABB", giving a clientId of "2-<miboId>-AABB-<serial>". Any malformed piece
     * throws QrDecodeException with WRONG_DATA_DEFAULT.
     */
    private ConnectionParams parseQrCode(String qrDataSource) throws MicroCodingActivity.QrDecodeException {
        // Requires a saved authorization, because SettingKey.authorization falls back to null.
        String accessToken = settingsStore.get(SettingKey.authorization).getAccessToken();

        // '?' is a regex metacharacter, hence the escape.
        String[] params = qrDataSource.split("\\?");

        String miboID = null;
        String user = null;
        String passwd = null;
        String securityToken = null;

        ConnectionParams connectionParams = new ConnectionParams();
        for (String param : params) {
            // split("=", 2) cuts at the first '=' only. "security_token=ab==" becomes
            // ["security_token","ab=="], so the value's own '=' signs are kept.
            String[] data = param.split("=", 2);
            // A piece without '=' or with an empty value rejects the whole code, and this applies
            // to unknown keys as well.
            if (data.length < 2 || data[1].isEmpty()) {
                throw new MicroCodingActivity.QrDecodeException(MicroCodingActivity.QrErrorType.WRONG_DATA_DEFAULT);
            }
            // Every pair goes into the params, known or not; known keys are also kept in locals
            // for the checks below.
            connectionParams.putParam(data[0], data[1]);
            switch (data[0]) {
                case "miboId":
                    miboID = data[1];
                    break;
                case "security_token":
                    securityToken = data[1];
                    break;
                case "password":
                    passwd = data[1];
                    break;
                case "user":
                    user = data[1];
                    break;
                default:
                    Log.d("MicroCodConnActivity", "can't find mapping data:" + data[0] + "[" + data[1] + "]");
            }
        }

        // miboId and security_token must pass InputValidator, while user and password only have to
        // be present.
        if (!InputValidator.isValidPhoneNumber(miboID) || !InputValidator.isAcceptable(securityToken)
                || user == null || passwd == null) {
            // missing parameter(s)
            throw new MicroCodingActivity.QrDecodeException(MicroCodingActivity.QrErrorType.WRONG_DATA_DEFAULT);
        }
        String[] userParts = user.split("-");
        // Fewer than three '-'-separated parts, or no '#' in the third, means no mac address can
        // be cut out.
        if (userParts.length < 3) {
            throw new MicroCodingActivity.QrDecodeException(MicroCodingActivity.QrErrorType.WRONG_DATA_DEFAULT);
        }
        String robotUser = userParts[2];
        int macEnd = robotUser.indexOf("#");
        if (macEnd < 0) {
            throw new MicroCodingActivity.QrDecodeException(MicroCodingActivity.QrErrorType.WRONG_DATA_DEFAULT);
        }
        String macAddress = robotUser.substring(0, macEnd);
        String clientId = String.format("2-%s-%s-%s", miboID, macAddress, Build.SERIAL);
        // The saved access token and the derived ids are added after the loop, on top of the pairs
        // taken from the code.
        connectionParams.putParam("access_token", accessToken);
        connectionParams.putParam("clientId", clientId);
        connectionParams.putParam("device", Build.SERIAL);
        connectionParams.putParam("security_token", securityToken);
        connectionParams.putParam("user", user);
        connectionParams.putParam("password", passwd);
        // The scheme and port come from NetworkConfig, not from the QR code.
        connectionParams.putParam("scheme", NetworkConfig.relayScheme);
        connectionParams.putParam("port", Integer.toString(NetworkConfig.relayPort));
        return connectionParams;
    }

    private void handleQrResult(String result) {
        Logger.debug("code: " + result);
        // The hex text after "?data=" starts with a seed of AesCrypto.constantLength() characters,
        // followed by the cipher text.
        int i = result.indexOf("?data=");
        String cipherHex = result.substring(i + "?data=".length());
        // Texts shorter than 10 characters are dropped with only a log line; no toast is shown and
        // the dialog is not changed.
        if (cipherHex.length() < 10) {
            Logger.warn("Cipher text length is too short");
            return;
        }
        String seed = cipherHex.substring(0, AesCrypto.constantLength());
        String cryptoText = cipherHex.substring(AesCrypto.constantLength());
        String verifyAndPayload = AesCrypto.decrypt(cryptoText, seed);
        // Keeps only what follows the first '?' of the decrypted text; with no '?', indexOf gives
        // -1, so -1 + 1 = 0 and the whole text is kept.
        String payload = verifyAndPayload.substring(verifyAndPayload.indexOf("?") + 1);
        Log.d("MicroCodConnActivity", "dataSource received");

        ConnectionParams connectionParams = null;
        try {
            connectionParams = parseQrCode(payload);
        } catch (MicroCodingActivity.QrDecodeException e) {
            Logger.error(e.toString());
            return;
        }
        // The connection always uses the Internet network type to the relay host, whatever network
        // the device is on.
        connectionManager.connect(NetworkType.Internet, NetworkConfig.relayHost, connectionParams, new ConnectionManager.ConnectCallback() {
            @Override
            public void onConnected(Connection connection) throws Exception {
                Log.d("MicroCodConnActivity", "onConnected<MCCActivity>:" + connection);

                // The callbacks may run off the main thread, so each UI change is posted: toasts
                // through runOnUiThread, and dialog changes through the main-thread scheduler.
                showToast("mc_toast_qr_find_robot");

                ((KGApplication) getApplication()).setConnection(connection);
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MicroCodConnActivity", "mView.showLoading();");
                        connectionDialog.setConnecting(true);
                    }
                });
                // Subscribing is what sends the request; its progress and error reach empty
                // handlers here, while the doOnError set in requestRobotInfo still resets the
                // dialog.
                requestRobotInfo(connection).subscribe(progress -> { }, error -> { });
            }

            @Override
            public void onDisconnected(Connection connection) throws Exception {
                Log.d("MicroCodConnActivity", "onDisconnected<MCCActivity>:" + connection);
                showToast("mc_toast_qr_fail");
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MicroCodConnActivity", "mView.showNoSearchResultUi();");
                        connectionDialog.setConnecting(false);
                    }
                });
            }

            @Override
            public void onError(int i) throws Exception {
                Log.e("MicroCodConnActivity", "onError<MCCActivity>:" + i);
                showToast("mc_toast_qr_error");
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MicroCodConnActivity", "mView.showNoSearchResultUi();");
                        connectionDialog.setConnecting(false);
                    }
                });
            }
        });
    }

    /**
     * Maps a key to a string resource and shows it as a short toast; any key not listed shows
     * nothing.
     */
    private void showToast(String msg_name) {
        Logger.verbose("showToast<MCCActivity>:" + msg_name);
        runOnUiThread(new Runnable() {
            public void run() {
                switch (msg_name) {
                    case "mc_toast_qr_success":
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.connect_robot_qr_success), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_fail":
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.connect_robot_qr_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_error":
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.connect_robot_qr_error), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_robot_ok":
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.connect_robot_qr_robot_ok), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_robot_fail":
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.connect_robot_qr_robot_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_find_robot":
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.connect_robot_qr_find_robot), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks with the stored user's id; without a stored user the request names none.
     */
    private Observable<Double> requestRobotInfo(Connection connection) {
        Logger.verbose("Request robot info<MCCActivity>");
        Contact contact = settingsStore.get(SettingKey.user);
        // The returned Observable sends nothing until subscribed, which handleQrResult does.
        return connectionManager.createSender(connection)
                .setTarget("com.braririo.service.home.HomeService")
                .putExtra("task", "GET_ROBOT_INFO")
                .putExtra("sender", "com.braririo.android.kiwigarden.microcoding.MicroCodingActivity")
                .putExtra("requestUser", contact != null ? contact.getId() : null)
                .sendWithProgress()
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.verbose("syncRobotInfo: Peer received request command");
                        showToast("mc_toast_qr_robot_ok");

                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                connectionDialog.setConnecting(false);
                            }
                        });

                        startCodingPlayer();
                        loadContacts();
                        finish();
                    }
                })
                .doOnError(new Consumer<Object>() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        // The cast is needed because the Consumer is typed on Object.
                        handleError((Throwable) throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        Logger.error("syncRobotInfo: Failed to send sync robot info command");
                        showToast("mc_toast_qr_robot_fail");

                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                connectionDialog.setConnecting(false);
                            }
                        });
                    }
                });
    }

    private void loadContacts() {
        Log.d("MicroCodConnActivity", "loadFromRobot: ");
        // Looks the connection up again through findConnection rather than taking the one
        // handleQrResult received.
        Connection connection = findConnection();
        connectionManager.createSender(connection)
                .setTarget("com.braririo.service.home.HomeService")
                .putExtra("task", "QUERY_CONTACT")
                .putExtra("sender", "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter")
                .sendWithProgress()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object t) throws Exception {
                        handleProgress((Double) t);
                    }

                    public void handleProgress(Double progress) throws Exception {
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object t) throws Exception {
                        handleError((Throwable) t);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }
}
