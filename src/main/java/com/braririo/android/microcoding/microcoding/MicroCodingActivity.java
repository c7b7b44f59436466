/*
 * Hosts the micro-coding screens in one content frame and links the phone to a robot. Each show
 * method builds a new fragment and puts it in the frame, and each presenter is kept in a field and
 * attached to that fragment. A QR scan result is decrypted and parsed into connection parameters,
 * the manager connects over the Internet, and the robot info request is sent. Robot info and
 * foreground-app replies come back as EventBus events. They update the settings store or show or
 * hide the quit dialog. onCreate sets up storage, services and receivers before the first intent
 * is handled and the home screen is shown.
 */
package com.braririo.android.microcoding.microcoding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.event.ActivityRequestEvent;
import com.braririo.android.microcoding.event.NewProgramRequestEvent;
import com.braririo.android.microcoding.event.ResponseEvent;
import com.braririo.android.microcoding.data.database.RealmDataStore;
import com.braririo.android.microcoding.data.database.RxDataStore;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.model.Robot;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.connectiondialog.ConnectionDialogFragment;
import com.braririo.android.microcoding.microcoding.connectiondialog.MicroCodingNoConnectionActivity;
import com.braririo.android.microcoding.microcoding.connectiondialog.MicroCodingNoConnectionDialogFragment;
import com.braririo.android.microcoding.microcoding.home.MicroCodingHomeFragment;
import com.braririo.android.microcoding.microcoding.home.MicroCodingHomePresenter;
import com.braririo.android.microcoding.microcoding.level.MicroCodingLevelFragment;
import com.braririo.android.microcoding.microcoding.level.MicroCodingLevelPresenter;
import com.braririo.android.microcoding.microcoding.loggin.LoginNavigator;
import com.braririo.android.microcoding.microcoding.loggin.LoginPresenter;
import com.braririo.android.microcoding.microcoding.loggin.MicroCodingLoginFragment;
import com.braririo.android.microcoding.microcoding.loggin.MicroCodingPreLoginFragment;
import com.braririo.android.microcoding.microcoding.loginGoogle.LoginGoogleFragment;
import com.braririo.android.microcoding.microcoding.loginGoogle.LoginGooglePresenter;
import com.braririo.android.microcoding.microcoding.myprogram.MicroCodingMyProgramFragment;
import com.braririo.android.microcoding.microcoding.myprogram.MicroCodingMyProgramPresenter;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramChoiceFragment;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramFragment;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramNamePresenter;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramPresenter;
import com.braririo.android.microcoding.microcoding.platform.MicroCodingPlatformHomeFragment;
import com.braririo.android.microcoding.microcoding.platform.MicroCodingPlatformUserFragment;
import com.braririo.android.microcoding.microcoding.platform.ProgramDownloadPresenter;
import com.braririo.android.microcoding.microcoding.platform.UserProgramPresenter;
import com.braririo.android.microcoding.microcoding.scanqr.InputValidator;
import com.braririo.android.microcoding.microcoding.upload.MicroCodingUploadAgreementPresenter;
import com.braririo.android.microcoding.microcoding.upload.MicroCodingUploadDetailFragment;
import com.braririo.android.microcoding.microcoding.upload.MicroCodingUploadPrivacyFragment;
import com.braririo.android.microcoding.microcoding.upload.MicroCodingUploadProgramPresenter;
import com.braririo.android.microcoding.microcoding.upload.MicroCodingUploadTopicFragment;
import com.braririo.android.microcoding.microcoding.upload.MicroCodingUploadTopicPresenter;
import com.braririo.android.microcoding.microcoding.user.MicroCodingLoginUserFragment;
import com.braririo.android.microcoding.microcoding.user.MicroCodingUserFragment;
import com.braririo.android.microcoding.microcoding.user.UserInfoPresenter;
import com.braririo.android.microcoding.microcoding.user.UserLogoutPresenter;
import com.braririo.android.microcoding.utils.JsonUtils;
import com.braririo.lib.crypto.AesCrypto;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.microcodingserviceclient.MicroCodingService;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.ConnectionParams;
import com.braririo.lib.net.JsonMessage;
import com.braririo.lib.net.NetworkType;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.nuwaoauthjavaclient.api.ApiClient;
import com.braririo.lib.nuwaoauthjavaclient.api.ProfileService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.List;

/**
 * Most screen slots below come in pairs of fragment and presenter; the presenter field usually
 * outlives its fragment and is re-attached to each new fragment instance.
 */
public class MicroCodingActivity extends HomeKeyAwareActivity {

  /**
   * Created by showLoginGoogleFragment and used by onActivityResult for sign-in results with
   * request code 123.
   */
  private MicroCodingContract.MicroCodingBasePresenter2 googleLoginPresenter;
  private LoginGoogleFragment loginGoogleFragment;
  private MicroCodingContract.BaseLoginNavigator preLoginPresenter;
  private MicroCodingPreLoginFragment preLoginFragment;
  /**
   * Built once by showLoginFragment; later calls attach the same presenter to a fresh login
   * fragment.
   */
  private MicroCodingContract.ScanQrPresenterBase loginPresenter;
  private MicroCodingLoginFragment loginFragment;
  private MicroCodingContract.LevelPresenterBase levelPresenter;
  private MicroCodingLevelFragment levelFragment;
  private MicroCodingContract.BaseNewProgramPresenter newProgramPresenter;
  private MicroCodingNewProgramFragment newProgramFragment;
  private MicroCodingContract.BaseProgramListPresenter myProgramPresenter;
  private MicroCodingMyProgramFragment myProgramFragment;
  private MicroCodingContract.MicroCodingBasePresenter homePresenter;
  private MicroCodingHomeFragment homeFragment;
  private MicroCodingContract.BasePresenter2 platformHomePresenter;
  private MicroCodingPlatformHomeFragment platformHomeFragment;
  private MicroCodingContract.MicroCodingPresenterBase platformUserPresenter;
  private MicroCodingPlatformUserFragment platformUserFragment;
  private MicroCodingContract.BaseUserPresenter loginUserPresenter;
  private MicroCodingLoginUserFragment loginUserFragment;
  /**
   * System download service, handed to both platform presenters so they share one manager.
   */
  private DownloadManager downloadManager;
  private PreferenceStore settingsStore;
  private MicroCodingContract.BaseLogoutPresenter userPresenter;
  private MicroCodingUserFragment userFragment;
  private MicroCodingUploadTopicFragment uploadTopicFragment;
  private MicroCodingUploadPrivacyFragment uploadPrivacyFragment;
  private MicroCodingUploadDetailFragment uploadDetailFragment;
  private MicroCodingContract.BaseTopicPresenter uploadTopicPresenter;
  private MicroCodingContract.BaseAgreementPresenter uploadPrivacyPresenter;
  private MicroCodingContract.ProgramPresenterBase uploadDetailPresenter;
  /**
   * Connection manager owned by the application, so connections made here are visible to other
   * screens using the same application object.
   */
  private ConnectionManager connectionClient;

  private MicroCodingContract.BaseMicroCodingPresenter newProgramChoicePresenter;
  private MicroCodingNewProgramChoiceFragment newProgramChoiceFragment;

  /**
   * Built lazily on the main thread by showQuitDialog and reused afterwards; hideQuitDialog does
   * nothing while it is still null.
   */
  private AlertDialog quitDialog;
  private MicroCodingService serviceClient;
  private RxDataStore dataStore;
  /**
   * Replaced by each showRobotConnectionDialog call; the QR connect callbacks and the robot info
   * request update whichever instance it holds at that moment.
   */
  private ConnectionDialogFragment robotConnectionDialog;
  private MicroCodingNoConnectionDialogFragment noConnectionDialog;
  /**
   * Holds the unresolved_contacts string from the latest robot info reply that carried a non-empty
   * mibo id.
   */
  private String unresolvedContacts;
  private ConnectionStateReceiver connectionStateReceiver;
  private IntentFilter connectionStateFilter;

  /**
   * Registered in onCreate with the local broadcast manager for one action and unregistered in
   * onDestroy; only the disconnect state leads to any action.
   */
  class ConnectionStateReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
          // The state comes as a string extra, and the switch ignores every value except the
          // disconnect one.
          String extra = intent.getStringExtra("CONNECTION_STATE_TAG");
          switch (extra) {
              case "CONNECTION_STATE_DISCONNECT":
                  startAnimated(MicroCodingNoConnectionActivity.class);
                  break;
          }
      }
  }
  /**
   * Routes results from the QR scanner (1003) and from Google sign-in (123); other request codes
   * are only passed to the superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1003:
        // Only RESULT_OK is handled for a scan, so a cancelled scan leaves the connection dialog
        // open.
        switch (resultCode) {
          case Activity.RESULT_OK:
            String qrResult = data.getStringExtra("qrResult");
            Logger.info("QR code result received");
            handleQrResult(qrResult);
            // The dialog is dismissed right after the connect starts; the connect callbacks that
            // run later still call setConnecting on this same instance.
            robotConnectionDialog.dismiss();
            break;
        }
        break;
      case 123:
          Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(data);
          googleLoginPresenter.handleSignInResult(result);
          break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d("xxx_MicroCodingActivity", "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_micro_coding);
      // Fetched first because the home presenter built in registerSystemReceiver and every send
      // helper depend on it.
      connectionClient = ((KGApplication) getApplication()).getConnectionManager();
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // open and close the realm database once with its configuration
    Realm.getInstance(new RealmConfiguration.Builder().name("microcoding.realm").schemaVersion(0L).deleteRealmIfMigrationNeeded().build()).close();
    dataStore = new RealmDataStore();
    // Service client for the vendor API; for example a vendorHost of "h" gives the host "h/v1"
    // with the configured protocol and port.
    serviceClient = new MicroCodingService.ServiceFactory()
            .setProtocol(NetworkConfig.protocol)
            .setHost(NetworkConfig.vendorHost + "/v1")
            .setPort(NetworkConfig.vendorPort)
            .setLogging(true)
            .build();

      // Shared settings store from the application; it holds the auth token, user, robot and mibo
      // id read and written throughout this class.
      settingsStore = ((KGApplication) getApplication()).getSettings();
    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
      connectionStateReceiver = new ConnectionStateReceiver();
      connectionStateFilter = new IntentFilter();
      // The filter matches one action string only, so ConnectionStateReceiver sees just broadcasts
      // sent with that action.
      connectionStateFilter.addAction("com.braririo.android.kiwigarden.microcoding.MicroCodingActivity");
      android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(connectionStateReceiver, connectionStateFilter);
      // Handles the launch intent, which may ask to connect to a robot by address; later intents
      // arrive through onNewIntent.
      receiveIntent(getIntent());
      // Despite its name, this puts the home fragment in the frame and attaches its presenter.
      registerSystemReceiver();
      // Registered last so the @Subscribe handlers only run once the settings store and connection
      // manager are set.
      EventBus.getDefault().register(this);
  }

  @Override
  protected void onStart() {
    Log.d("xxx_MicroCodingActivity", "onStart mRestartMCDialog:" + quitDialog +
        " getResources().getConfiguration().orientation:" + getResources().getConfiguration()
        .orientation);
    super.onStart();
  }

  @Override
  protected void onResume() {
    Log.d("xxx_MicroCodingActivity", "onResume");
    super.onResume();
    // Asks the robot for its foreground app on every resume, using whichever connection
    // findConnection picks; nothing is sent when there is none.
    askForegroundApp();
  }

  @Override
  protected void onPause() {
    Log.d("xxx_MicroCodingActivity", "onPause");
    super.onPause();
  }

  @Override
  protected void onStop() {
    Log.d("xxx_MicroCodingActivity", "onStop");
    super.onStop();
  }

  @Override
  public void onDestroy() {
    Log.d("xxx_MicroCodingActivity", "onDestroy getResources().getConfiguration().orientation:" +
        getResources().getConfiguration().orientation);
    // The home presenter is the only one that gets unsubscribed and released here.
    if (homePresenter != null) {
      homePresenter.unsubscribe();
      homePresenter.release();
    }
    android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionStateReceiver);
    EventBus.getDefault().unregister(this);
      // Tells other local listeners that this child screen is going away before the activity
      // finishes destroying.
      Intent intent = new Intent("com.braririo.android.kiwigarden.action.home_child_destroy");
      android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    super.onDestroy();
  }

  /**
   * Uses replaceFragment instead of addFragment, so the home fragment becomes the base of the
   * frame, and the other screens are added on top of it.
   */
  public void registerSystemReceiver() {
    Log.d("xxx_MicroCodingActivity", "startHomeFragment");
    homeFragment = MicroCodingHomeFragment.newInstance();
    replaceFragment(R.id.content_frame, homeFragment);
    if (homePresenter == null) {
      homePresenter = new MicroCodingHomePresenter(connectionClient, settingsStore);
    }
    homePresenter.attachView(homeFragment);
  }

  /**
   * Each call adds a new level fragment on top of the frame; the presenter is built only on the
   * first call, so the JSON and preferences read then are the ones it keeps.
   */
  public void showLevelFragment() {
    Log.d("xxx_MicroCodingActivity", "startLevelFragment");
    levelFragment = MicroCodingLevelFragment.newInstance();
    addFragment(R.id.content_frame, levelFragment);
    // read json file
    String json = null;
    // The asset path is a folder name from a string resource plus "/level_all.json"; on
    // IOException json stays null and that null goes to the presenter.
    try {
      json = JsonUtils.readStream(getAssets().open(
          getResources().getString(R.string.micro_coding_level_all)
              + "/level_all.json"));
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Private preferences file named "microcoding", handed to the level presenter on first
    // creation.
    SharedPreferences sharedPref = getSharedPreferences("microcoding",
        Context.MODE_PRIVATE);
    if (levelPresenter == null) {
      levelPresenter = new MicroCodingLevelPresenter(sharedPref, json, connectionClient);
    }
    levelPresenter.attachView(levelFragment);
  }

  /**
   * Follows the usual pattern of a new fragment per call, with the presenter made once and
   * re-attached; the choice screen uses the new-program presenter class with the data store.
   */
  public void showNewProgramChoiceFragment() {
    Log.d("xxx_MicroCodingActivity", "startNewProgramFragment");
    newProgramChoiceFragment = MicroCodingNewProgramChoiceFragment.newInstance();
    addFragment(R.id.content_frame, newProgramChoiceFragment);
    if (newProgramChoicePresenter == null) {
      newProgramChoicePresenter = new MicroCodingNewProgramPresenter(
          getApplicationContext(), dataStore);
    }
    newProgramChoicePresenter.attachView(newProgramChoiceFragment);
  }

  /**
   * Same pattern, with the name presenter for a new program bound to the application context and
   * the data store.
   */
  public void showNewProgramFragment() {
    Log.d("xxx_MicroCodingActivity", "startNewProgramFragment");
    newProgramFragment = MicroCodingNewProgramFragment.newInstance();
    addFragment(R.id.content_frame, newProgramFragment);
    if (newProgramPresenter == null) {
      newProgramPresenter = new MicroCodingNewProgramNamePresenter(
          getApplicationContext(), dataStore);
    }
    newProgramPresenter.attachView(newProgramFragment);
  }

  /**
   * The program list presenter gets the data store and the settings store, once, on first use.
   */
  public void showMyProgramFragment() {
    Log.d("xxx_MicroCodingActivity", "startMyProgramFragment");
    myProgramFragment = MicroCodingMyProgramFragment.newInstance();
    addFragment(R.id.content_frame, myProgramFragment);
    if (myProgramPresenter == null) {
      myProgramPresenter = new MicroCodingMyProgramPresenter(
          getApplicationContext(), dataStore, settingsStore);
    }
    myProgramPresenter.attachView(myProgramFragment);
  }

  /**
   * Platform home and platform user screens each build their own presenter type from the same
   * settings store, service client, data store and download manager.
   */
  public void showPlatformHomeFragment() {
    Log.d("xxx_MicroCodingActivity", "startPlatformFragment");
    platformHomeFragment = MicroCodingPlatformHomeFragment.newInstance();
    addFragment(R.id.content_frame, platformHomeFragment);
    if (platformHomePresenter == null) {
      platformHomePresenter = new UserProgramPresenter(
          settingsStore, serviceClient, getApplicationContext(), dataStore, downloadManager);
    }
    platformHomePresenter.attachView(platformHomeFragment);
  }

  public void showPlatformUserFragment() {
    Log.d("xxx_MicroCodingActivity", "startPlatformFragment");
    platformUserFragment = MicroCodingPlatformUserFragment.newInstance();
    addFragment(R.id.content_frame, platformUserFragment);
    if (platformUserPresenter == null) {
      platformUserPresenter = new ProgramDownloadPresenter(
          settingsStore, serviceClient, getApplicationContext(), dataStore, downloadManager);
    }
    platformUserPresenter.attachView(platformUserFragment);
  }

  /**
   * Keeps a single pre-login fragment: the first call adds it and attaches the presenter, and
   * later calls only swap the existing instance back into the frame.
   */
  public void showPreLoginFragment() {
    Log.d("xxx_MicroCodingActivity", "startPreLoginFragment");
    if (preLoginFragment != null) {
      replaceFragment(R.id.content_frame, preLoginFragment);
    } else {
      preLoginFragment = MicroCodingPreLoginFragment.newInstance();
      addFragment(R.id.content_frame, preLoginFragment);
      if (preLoginPresenter == null) {
        preLoginPresenter = new LoginNavigator();
      }
      preLoginPresenter.attachView(preLoginFragment);
    }
  }

  /**
   * The profile service is rebuilt on every call, but it only reaches the presenter on the first
   * call, when the presenter is created.
   */
  public void showLoginFragment() {
    Log.d("xxx_MicroCodingActivity", "startLoginFragment");
    loginFragment = MicroCodingLoginFragment.newInstance();
    addFragment(R.id.content_frame, loginFragment);
    // The ticket server is the vendor URL plus "/v1", and ApiClient gets it with a trailing slash,
    // for example "u/v1/".
    String ticketServer = NetworkConfig.url(NetworkConfig.vendorHost, NetworkConfig.vendorPort) + "/v1";
    ApiClient apiClient = ApiClient.getInstance(this, ticketServer + "/");
    ProfileService profileService = apiClient.getRetrofit().create(ProfileService.class);

    if (loginPresenter == null) {
      loginPresenter =
          new LoginPresenter(settingsStore, profileService, (KGApplication)getApplication());
    }
    loginPresenter.attachView(loginFragment);
  }

  /**
   * Reuses one Google login fragment like showPreLoginFragment; the API client and presenter are
   * set up only when the fragment is first created.
   */
  public void showLoginGoogleFragment() {
    Log.d("xxx_MicroCodingActivity", "startLoginGoogleFragment");
    if (loginGoogleFragment != null) {
        replaceFragment(R.id.content_frame, loginGoogleFragment);
    } else {
        loginGoogleFragment = LoginGoogleFragment.newInstance();
        addFragment(R.id.content_frame, loginGoogleFragment);
        String ticketServer = NetworkConfig.url(NetworkConfig.vendorHost, NetworkConfig.vendorPort) + "/v1";
        ApiClient apiClient = ApiClient.getInstance(this, ticketServer + "/");
        ProfileService profileService = apiClient.getRetrofit().create(ProfileService.class);
        if (googleLoginPresenter == null) {
            googleLoginPresenter =
                    new LoginGooglePresenter(settingsStore, profileService, (KGApplication)getApplication());
        }
        googleLoginPresenter.attachView(loginGoogleFragment);
    }
  }

  public void showLoginUserFragment() {
    Log.d("xxx_MicroCodingActivity", "startLoginUserFragment");
    loginUserFragment = MicroCodingLoginUserFragment.newInstance();
    addFragment(R.id.content_frame, loginUserFragment);
    if (loginUserPresenter == null) {
      loginUserPresenter = new UserInfoPresenter(
              settingsStore, serviceClient);
    }
    loginUserPresenter.attachView(loginUserFragment);
  }

  public void showUserFragment() {
    Log.d("xxx_MicroCodingActivity", "startUserFragment");
    userFragment = MicroCodingUserFragment.newInstance();
    addFragment(R.id.content_frame, userFragment);
    if (userPresenter == null) {
      userPresenter = new UserLogoutPresenter(settingsStore, serviceClient);
    }
    userPresenter.attachView(userFragment);
  }

  /**
   * The topic presenter survives between uploads, so its item name is refreshed when it already
   * exists; a new presenter takes the name in its constructor.
   */
  public void showUploadTopicFragment(String itemName) {
    Log.d("xxx_MicroCodingActivity", "startUploadTopicFragment itemName:" + itemName);
    uploadTopicFragment = MicroCodingUploadTopicFragment.newInstance();
    addFragment(R.id.content_frame, uploadTopicFragment);
    if (uploadTopicPresenter == null) {
      uploadTopicPresenter = new MicroCodingUploadTopicPresenter(
              settingsStore, serviceClient, itemName);
    } else {
      uploadTopicPresenter.setItemName(itemName);
    }
    uploadTopicPresenter.attachView(uploadTopicFragment);
  }

  public void showUploadPrivacyFragment(String subjectId, String itemName) {
    Log.d("xxx_MicroCodingActivity", "startUploadPrivacyFragment: subjectId:" + subjectId
        + " itemName:" + itemName);
    uploadPrivacyFragment = MicroCodingUploadPrivacyFragment.newInstance();
    addFragment(R.id.content_frame, uploadPrivacyFragment);
    // a new one each time: the chosen topic goes with it
    uploadPrivacyPresenter = new MicroCodingUploadAgreementPresenter(
            settingsStore, itemName, subjectId);
    uploadPrivacyPresenter.attachView(uploadPrivacyFragment);
  }

  /**
   * A new detail presenter is made on every call so it carries the chosen subject id and item name
   * together with the data store and service client.
   */
  public void showUploadDetailFragment(String subjectId, String itemName) {
    Log.d("xxx_MicroCodingActivity", "startUploadDetailFragment: subjectId:" + subjectId
        + " itemName:" + itemName);
    uploadDetailFragment = MicroCodingUploadDetailFragment.newInstance();
    addFragment(R.id.content_frame, uploadDetailFragment);
    uploadDetailPresenter =
        new MicroCodingUploadProgramPresenter(dataStore, settingsStore, serviceClient, itemName,
            subjectId, getApplicationContext());
    uploadDetailPresenter.attachView(uploadDetailFragment);
  }

  /**
   * A fresh dialog each time, shown under a fixed tag; the new instance replaces the old one in
   * robotConnectionDialog.
   */
  public void showRobotConnectionDialog() {
    robotConnectionDialog = new ConnectionDialogFragment();
    robotConnectionDialog.show(getSupportFragmentManager(), "MC_ROBOT_CONNECTION_DIALOG");
  }

  /**
   * One no-connection dialog is kept and shown again on each call.
   */
  public void showNoConnectionDialog() {
    if (noConnectionDialog == null) {
      noConnectionDialog = new MicroCodingNoConnectionDialogFragment();
    }
    noConnectionDialog.show(getSupportFragmentManager(), "MC_NO_CONNECTION_DIALOG");
  }

  /**
   * The exception message is the enum constant's name, which buildConnectParams callers only log.
   */
  public static class QrDecodeException extends Exception {

    public QrDecodeException(QrErrorType errorType) {
      super(errorType.toString());
    }
  }

  /**
   * Parses a decrypted "?"-separated list of key=value pairs, for example
   * "miboId=0912345678?security_token=t?user=a-b-42#x?password=p", and adds the stored token, a
   * derived clientId and the relay settings.
   */
  private ConnectionParams buildConnectParams(String dataSource) throws QrDecodeException {
    String accessToken = settingsStore.get(SettingKey.authorization).getToken();

    String[] elements = dataSource.split("\\?");
    ConnectionParams connectionParams = new ConnectionParams();
    String user = null;
    String password = null;
    String securityToken = null;
    String miboId = null;
    // The device serial is both the device parameter and the last part of clientId.
    String deviceName = Build.SERIAL;

    for (String element : elements) {
      // Limit 2 keeps any further "=" inside the value, and a pair without "=" or with an empty
      // value rejects the whole payload.
      String[] item = element.split("=", 2);
      if (item.length < 2 || item[1].isEmpty()) {
        throw new QrDecodeException(QrErrorType.WRONG_DATA_DEFAULT);
      }
      // Every pair is copied as given, unknown keys included, before the known ones are picked
      // out.
      connectionParams.putParam(item[0], item[1]);

      // Parsing
      switch (item[0]) {
        case "miboId":
            miboId = item[1];
            break;
        case "security_token":
            securityToken = item[1];
            break;
        case "user":
            user = item[1];
            break;
        case "password":
            password = item[1];
            break;
        default:
            Log.d("xxx_MicroCodingActivity", "can't find mapping data:" + item[0] + "[" + item[1] + "]");
      }
    }

    // miboId and security_token go to the input validator, and a missing user or password fails
    // the decode at once.
    if (!InputValidator.isValidPhoneNumber(miboId) || !InputValidator.isAcceptable(securityToken)
            || user == null || password == null) {
      throw new QrDecodeException(QrErrorType.WRONG_DATA_DEFAULT);
    }

    // Build
    String[] userParts = user.split("-");
    // The user value needs at least three dash-separated parts, and the third must contain "#";
    // with "a-b-42#x" the third part is "42#x".
    if (userParts.length < 3 || userParts[2].indexOf("#") < 0) {
      throw new QrDecodeException(QrErrorType.WRONG_DATA_DEFAULT);
    }
    String userPart = userParts[2];
    // Takes the text before the first "#" of the third part, so "42#x" gives uId "42".
    String uId = userPart.substring(0, userPart.indexOf("#"));
    // With miboId "0912345678", uId "42" and serial "S1" the result is "2-0912345678-42-S1".
    String clientId = String.format("2-%s-%s-%s", miboId, uId, deviceName);

    // These puts come after the raw pairs so the connection sees the parsed values together with
    // token, clientId, device and relay scheme and port.
    connectionParams.putParam("access_token", accessToken);
    connectionParams.putParam("clientId", clientId);
    connectionParams.putParam("device", deviceName);
    connectionParams.putParam("security_token", securityToken);
    connectionParams.putParam("user", user);
    connectionParams.putParam("password", password);
    connectionParams.putParam("scheme", NetworkConfig.relayScheme);
    connectionParams.putParam("port", Integer.toString(NetworkConfig.relayPort));

    Log.d("xxx_MicroCodingActivity", "scheme:wss://");
    Log.d("xxx_MicroCodingActivity", "port:" + Integer.toString(9900));

    return connectionParams;
  }

  /**
   * Takes the text after "?data=", splits off the key prefix, decrypts the rest, and builds
   * parameters from the part after the first "?" of the plain text, then connects over the
   * Internet.
   */
  private void handleQrResult(String code) {
    Logger.debug("code received");
    String dataSource = "";
    String cipherText = code;
    String keyWord = "?data=";
    int idx = cipherText.indexOf(keyWord);
    cipherText = cipherText.substring(idx + keyWord.length());

    // Text shorter than 10 characters is only logged and no connection is tried.
    if (cipherText.length() < 10) {
      Logger.warn("Cipher text length is too short");
    } else {
      // the key is the leading part of the text, the rest is the encrypted payload
      final String secretKey = cipherText.substring(0, AesCrypto.constantLength());
      final String realInput = cipherText.substring(AesCrypto.constantLength());

      String plainText = AesCrypto.decrypt(realInput, secretKey);
      // Everything after the first "?" of the plain text is the key=value list that
      // buildConnectParams expects.
      idx = plainText.indexOf("?");
      dataSource = plainText.substring(idx + 1);
      Log.d("xxx_MicroCodingActivity", "dataSource length: " + dataSource.length());

      ConnectionParams connectionParams = null;
      try {
        connectionParams = buildConnectParams(dataSource);
      } catch (QrDecodeException e) {
        Logger.error(e.toString());
        return;
      }
      // The callbacks below may be called off the UI thread, so toasts go through showToast, which
      // posts to the UI thread.
      connectionClient.connect(NetworkType.Internet, NetworkConfig.connectionHost, connectionParams, new ConnectionManager.ConnectCallback() {
        @Override
        public void onConnected(Connection connection) throws Exception {
          Log.d("xxx_MicroCodingActivity", "onConnected"+connection);
          showToast("mc_toast_qr_find_robot");
          // Marks the dialog as connecting and stores the connection on the application, then asks
          // the robot for its info.
          robotConnectionDialog.setConnecting(true);
          ((KGApplication) (getApplication())).setConnection(connection);

          AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
              Log.d("xxx_MicroCodingActivity", "mView.showLoading();");
            }
          });
          // Empty handlers are enough because the success and error work is attached inside
          // sendRobotInfoRequest; the error handler also stops RxJava from treating a failed send
          // as unhandled.
          sendRobotInfoRequest(connection).subscribe(progress -> { }, error -> { });
        }

        @Override
        public void onDisconnected(Connection connection) throws Exception {
          Log.d("xxx_MicroCodingActivity", "onDisconnected"+connection);
          showToast("mc_toast_qr_fail");
          // Both the disconnect and the error path clear the connecting flag and show their own
          // toast.
          robotConnectionDialog.setConnecting(false);
          AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
              Log.d("xxx_MicroCodingActivity", "mView.showNoSearchResultUi();");
            }
          });
        }

        @Override
        public void onError(int code) throws Exception {
          Log.e("xxx_MicroCodingActivity", "onError:" + code);
          showToast("mc_toast_qr_error");
          robotConnectionDialog.setConnecting(false);
          AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
              Log.d("xxx_MicroCodingActivity", "mView.showNoSearchResultUi();");
            }
          });
        }
      });
    }
  }


    /**
     * Maps a toast id to a string resource on the UI thread so it can be called from network
     * callbacks; an unknown id shows nothing.
     */
    public void showToast(final String toastId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (toastId) {
                    case "mc_toast_qr_success":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_robot_qr_success), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_fail":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_robot_qr_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_error":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_robot_qr_error), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_robot_ok":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_robot_qr_robot_ok), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_robot_fail":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_robot_qr_robot_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_qr_find_robot":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_robot_qr_find_robot), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_google_internet_unconnected":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_login_internet_unconnected), Toast.LENGTH_SHORT).show();
                        break;
                    case "mc_toast_google_login_failed":
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_login_failed), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

  /**
   * Sends GET_ROBOT_INFO to the home service with this screen as sender and the stored user's id,
   * or null when no user is stored.
   */
  private Observable<Double> sendRobotInfoRequest(Connection connection) {
    Logger.verbose("Request robot info");
    Contact contact = settingsStore.get(SettingKey.user);
    return connectionClient.createSender(connection)
        .to("com.braririo.service.home.HomeService")
        .put("task", "GET_ROBOT_INFO")
        .put("sender", "com.braririo.android.kiwigarden.microcoding.MicroCodingActivity")
        .put("requestUser", contact != null ? contact.getId() : null)
        .send()
        .doOnComplete(new io.reactivex.functions.Action() {
          @Override
          public void run() throws Exception {
            Logger.verbose("syncRobotInfo: Peer received request command");
            showToast("mc_toast_qr_robot_ok");
            startCodingPlayer();
            robotConnectionDialog.setConnecting(false);
          }
        })
        .doOnError(new Consumer() {
          @Override
          public void accept(Object o) throws Exception {
            handleError((Throwable) o);
          }

          public void handleError(Throwable error) throws Exception {
            Logger.error("syncRobotInfo: Failed to send sync robot info command");
            showToast("mc_toast_qr_robot_fail");
            robotConnectionDialog.setConnecting(false);
          }
        });
  }

  /**
   * The "robot" field holds a JSON string that Gson turns into a Robot; a missing field gives a
   * null robot, which is also logged.
   */
  private static Robot parseRobot(JsonMessage response) {
    String content = response.getString("robot");
    Robot robot = new Gson().fromJson(content, Robot.class);
    Logger.verbose("Parse robot: " + ((robot != null) ? robot.toString() : null));
    return robot;
  }

  private static String parseAdmin(JsonMessage response) {
    String admin = response.getString("admin");
    Logger.verbose("Parse admin: id=" + admin);
    return admin;
  }

  private static String parseMibId(JsonMessage response) {
    String mibId = response.getString("mibo_id");
    Logger.verbose("Parse mibo id: " + mibId);
    return mibId;
  }

  /**
   * Robot info replies can come as either event type, and both go to handleRobotInfo.
   */
  @Subscribe
  public void onEvent(ResponseEvent ev) {
    Logger.debug("SearchPresenterEvent");
    handleRobotInfo(ev.getRequest());
  }

  @Subscribe
  public void onEvent(ActivityRequestEvent ev) {
    Logger.debug("MicroCodingActivityEvent");
    handleRobotInfo(ev.getRequest());
  }

  /**
   * An empty mibo id means the robot has not been initialized, so nothing is stored; otherwise the
   * mibo id, robot, admin id and unresolved contacts are saved.
   */
  private void handleRobotInfo(JsonMessage response) {
    Logger.verbose("Receive robot info: " + response.toJsonString());
    Log.d("xxx_MicroCodingActivity", "Receive robot info: " + response.toJsonString());
    String mibId = parseMibId(response);
    if (TextUtils.isEmpty(mibId)) {
      Logger.warn("Robot has to be initialized first");
    } else {
      settingsStore.set(SettingKey.miboId, mibId);
      settingsStore.set(SettingKey.robot, parseRobot(response));
      String admin = parseAdmin(response);
      settingsStore.set(SettingKey.adminId, admin);
      unresolvedContacts =
          response.getString("unresolved_contacts");
      Contact contact = settingsStore.get(SettingKey.user);
      // When the stored user's id matches the admin id, the user is marked admin and written back,
      // so later reads of SettingKey.user see the flag.
      if (contact != null && admin.equals(contact.getId())) {
        contact.setAdmin(true);
        settingsStore.set(SettingKey.user, contact);
      }
    }
  }

  /**
   * The login fragment gets the key first; when it reports the key handled, the superclass is not
   * called.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean ret = false;
      if (loginFragment != null)
          ret = loginFragment.handleBackKey(keyCode, event);
      return ret || super.onKeyDown(keyCode, event);
  }

  /**
   * Sends START to the coding app over the first connection found, and does nothing when there is
   * none; each callback only logs.
   */
  @Override
  protected void startCodingPlayer() {
    Log.d("xxx_MicroCodingActivity", "startCodingPlayer");
    Connection konnection = findConnection();
    if (konnection != null) {
      Log.d("xxx_MicroCodingActivity", "startCodingPlayer connection");
      connectionClient.createSender(konnection).to("com.braririo.app.microcoding")
              .put("action", "START")
              .send(new ConnectionManager.SendResultCallback() {
        @Override
        public void onSuccess() throws Exception {
          Log.d("xxx_MicroCodingActivity", "startCodingPlayer:onSuccess");
        }

        @Override
        public void onProgress(double v) throws Exception {
          Log.d("xxx_MicroCodingActivity", "startCodingPlayer[" + v + "]");
        }

        @Override
        public void onFail(Throwable throwable) throws Exception {
          Log.e("xxx_MicroCodingActivity", "startCodingPlayer:" + throwable.getMessage());
        }
      });
    }
  }

  /**
   * Sends QUIT over the first connection found, with no result callback, so failures go unseen
   * here.
   */
  @Override
  protected void sendQuitCommand() {
    Log.d("xxx_MicroCodingActivity", "sendQuitCommand");
    Connection konnection = findConnection();
    if (konnection != null) {
      Log.d("xxx_MicroCodingActivity", "sendQuitCommand connection");
        connectionClient.createSender(konnection).to("com.braririo.app.microcoding")
                .put("action", "QUIT")
                .send((ConnectionManager.SendResultCallback) null);
    }
  }

  /**
   * Prefers the first Wi-Fi connection, falls back to the first Internet connection, and returns
   * null when both lists are empty.
   */
  private Connection findConnection() {
    Connection konnection = null;

    List<Connection> konnections = connectionClient.getConnections(NetworkType.Wifi);
    if (konnections.isEmpty()) {
      Logger.warn("No available connection in wifi");
      List<Connection> netConnections = connectionClient.getConnections(NetworkType.Internet);
      if (netConnections.isEmpty()) {
        Logger.warn("No available connection in Internet");
      } else {
        konnection = netConnections.get(0);
      }
    } else {
      konnection = konnections.get(0);
    }

    return konnection;
  }

  /**
   * Foreground-app and quit/start messages from the robot arrive through this event and go to
   * handleDataMessage.
   */
  @Subscribe
  public void onEvent(NewProgramRequestEvent ev) {
    Log.d("xxx_MicroCodingActivity", "MicroCodingNewProgramPresenterEvent");
      handleDataMessage(ev.getRequest());
  }

  /**
   * Applies two rules in turn: the action field (MC_QUIT shows the quit dialog, MC_START hides
   * it), then the package field; with action MC_QUIT and package the coding app, the dialog is
   * shown and then hidden.
   */
  private void handleDataMessage(JsonMessage msg) {
    Log.d("xxx_MicroCodingActivity", "ReceiveDataCallback msg:" + msg);
    String action = null;
    action = msg.getString("action");
    Log.d("xxx_MicroCodingActivity", "onReceiveMessage action:" + action);
    switch (action) {
      case "MC_QUIT":
        showQuitDialog();
        break;
      case "MC_START":
        hideQuitDialog();
        break;
    }
    if (msg.getString("package") != null && !msg.getString("package").isEmpty()) {
      String packageName = msg.getString("package");
      Log.d("xxx_MicroCodingActivity", "onReceiveMessage packageName" + packageName);
      if (packageName != null && !packageName.isEmpty()) {
        // The coding app in front hides the dialog, the home app in front starts the player again,
        // and any other app shows the quit dialog.
        switch (packageName) {
          case "com.braririo.app.microcoding":
            hideQuitDialog();
            break;
          case "com.braririo.app.home":
            startCodingPlayer();
            break;
          default:
            showQuitDialog();
            break;
        }
      }
    }
  }

  /**
   * The dialog is created lazily on the main thread and reused afterwards; calling dismiss before
   * show means repeated calls still end with one visible dialog.
   */
  private void showQuitDialog() {
    Log.d("xxx_MicroCodingActivity", "showMCQuitDialog");
    //post to the main thread to show dialog
    if (quitDialog == null) {
      Log.d("xxx_MicroCodingActivity", "mRestartMCDialog == null");
      MicroCodingActivity activity = this;
      AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
        @Override
        public void run() {
          quitDialog =  new AlertDialog
              .Builder(activity)
              .setMessage(getString(R.string.micro_coding_danny_quit_hint))
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      Log.d("xxx_MicroCodingActivity", "yes onClick");
                      startCodingPlayer();
                  }
              })
              .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  quitDialog.dismiss();
                }
              })
              .setCancelable(false)
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  Log.d("xxx_MicroCodingActivity", "onCancel");
                  quitDialog.dismiss();
                }
              })
              .create();
          quitDialog.dismiss();
          quitDialog.show();
        }
      });
    } else {
      Log.d("xxx_MicroCodingActivity", "mRestartMCDialog != null");
      AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
        @Override
        public void run() {
          quitDialog.dismiss();
          quitDialog.show();
        }
      });
    }
  }

  /**
   * Dismisses on the main thread, and only once showQuitDialog has created the dialog.
   */
  private void hideQuitDialog() {
    Log.d("xxx_MicroCodingActivity", "hideMCQuitDialog: mRestartMCDialog:" + quitDialog);
    if (quitDialog != null) {
      AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
        @Override
        public void run() {
          quitDialog.dismiss();
        }
      });
    }
  }

  /**
   * Asks the home service for the foreground app info over the first connection found, without a
   * result callback.
   */
  private void askForegroundApp() {
    Log.d("xxx_MicroCodingActivity", "askForeGroundApp");
    Connection konnection = findConnection();
    if (konnection != null) {
      Log.d("xxx_MicroCodingActivity", "askForeGroundApp connection");
        connectionClient.createSender(konnection).to("com.braririo.service.home.HomeService")
                .put("task", "GET_FOREGROUND_APP_INFO")
                .put("sender", "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter")
                .send((ConnectionManager.SendResultCallback) null);
    }
  }

  /**
   * Request code 100 is the storage write request that showPermissionRequestDialog repeats, and
   * only a denial does anything here.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Log.d("xxx_MicroCodingActivity", "onRequestPermissionsResult requestCode:"+requestCode);
      switch (requestCode) {
          case 100:
              if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  // Permission Granted
              } else {
                  // Permission Denied: explain and ask again, or send the user to the app settings
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      showPermissionRequestDialog(this, getString(R.string.ask_permission_storage),
                              new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                  } else {
                      showPermissionSettingsDialog(getString(R.string.setting_permission_storage));
                  }
              }
              break;
      }
  }

  /**
   * The OK button requests the given permissions again, and the result comes back to
   * onRequestPermissionsResult with permissionCode.
   */
  private void showPermissionRequestDialog
          (final Activity activity, String objectPermission, final String[] permissionList, final int permissionCode) {
      new android.support.v7.app.AlertDialog.Builder(this)
              .setMessage(objectPermission)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      ActivityCompat.requestPermissions(activity, permissionList, permissionCode);
                  }
              })
              .show();
  }

  /**
   * The OK button opens this app's details page in system settings as a new task, where storage
   * access can be granted by hand.
   */
  private void showPermissionSettingsDialog(String objectPermission) {
      new android.support.v7.app.AlertDialog.Builder(this)
              .setMessage(objectPermission)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      Intent intent = new Intent();
                      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                      Uri uri = Uri.fromParts("package", getPackageName(), null);
                      intent.setData(uri);
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      startActivity(intent);
                  }
              })
              .show();
  }

  /**
   * setIntent makes later getIntent calls return this newer intent, and the intent then goes
   * through the same handling as the launch intent.
   */
  @Override
  protected void onNewIntent(Intent intent) {
      Log.d("xxx_MicroCodingActivity", "onNewIntent" + intent);
      super.onNewIntent(intent);
      setIntent(intent);
      receiveIntent(intent);
  }

  /**
   * Reacts only to the connect-robot action that carries a RobotAddress extra; a null intent,
   * action or address does nothing.
   */
  private void receiveIntent(Intent intent) {
      String action;
      if(intent == null)
          return;
      action = intent.getAction();
      if (action == null)
          return;
      Log.d("xxx_MicroCodingActivity", "receiveIntent : onReceive action=" + action);
      if (action.compareTo("com.braririo.android.microcoding.ACTION_CONNECT_ROBOT") == 0) {
          String address = intent.getExtras().getString("RobotAddress", null);
          if (address != null) {
              Log.d("xxx_MicroCodingActivity", "receiveIntent : address =" + address);
              // On connect the connection is stored on the application and the foreground app is
              // asked for; a disconnect shows the no-connection dialog and errors are ignored.
              ConnectionManager.ConnectCallback callback = new ConnectionManager.ConnectCallback() {
                  @Override
                  public void onConnected(Connection connection) throws Exception {
                      Logger.debug("remote name=" + connection.getPeerName() + ", wifiAddress=" + connection.getPeerAddress());
                      ((KGApplication) (getApplication())).setConnection(connection);
                      askForegroundApp();
                  }

                  @Override
                  public void onDisconnected(Connection connection) throws Exception {
                      showNoConnectionDialog();
                  }

                  @Override
                  public void onError(int i) throws Exception {

                  }
              };
              // This path connects over Wi-Fi to a given address, while the QR path connects over
              // the Internet to the configured host.
              connectionClient.connect(NetworkType.Wifi, address, callback);
          }
      }
  }

  /**
   * Only WRONG_DATA_DEFAULT is thrown in this class.
   */
  public enum QrErrorType {
    WRONG_MIBO_ID,
    WRONG_DATA_DEFAULT
  }
}
